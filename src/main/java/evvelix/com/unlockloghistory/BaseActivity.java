package evvelix.com.unlockloghistory;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvelix.unlockloghistory.R;

/**
 * An activity whose layout holds a Toolbar (R.id.toolbar) that serves as its action bar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Call after setContentView. showHomeAsUp shows the home/up button, which goes back.
     */
    protected void setupToolbar(boolean showHomeAsUp) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
