/*
 * Resolves one fixed JPEG path at the external storage root and removes that file when it exists.
 */
package evvelix.com.unlockloghistory.util;

import android.os.Environment;

import java.io.File;

public class TempFileUtils
{
	public static File getTempFile()
	{
		return new File(Environment.getExternalStorageDirectory() + File.separator + "unlockLogHistoryTemp" + ".jpg");
	}

	public static void deleteTempFile()
	{
		File file = getTempFile();
		if(file.exists())
		{
			file.delete();
		}
	}
}
