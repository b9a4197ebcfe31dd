package evvelix.com.unlockloghistory.a;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.f.RateUsHelper;

/**
 * About screen that shows the app title with its version and offers publisher, rate, share and
 * contact buttons, each of which also reports an analytics event.
 */
public class AboutFragment extends Fragment {

    private TextView infoText;
    private TextView titleText;
    private TextView privacyPolicyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_about, container, false);
        infoText = view.findViewById(R.id.textViewInfo);
        titleText = view.findViewById(R.id.textViewTitle);
        privacyPolicyText = view.findViewById(R.id.textViewPrivacyPolicy);
        // Stays empty when the package lookup fails, so the title is still formatted, just without
        // a version.
        String versionName = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Joins name and code with a dot, e.g. versionName "2.1" and versionCode 15 give
            // "2.1.15".
            versionName = pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        titleText.setText(getString(R.string.about_title, getString(R.string.app_name), versionName));
        setupClickListeners(view);
        // Without a link movement method, links in the privacy policy text are shown but cannot be
        // tapped.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not once per creation, so returning to this screen counts as
        // another view.
        AnalyticsHelper.sendScreenView(getActivity(), "About");
    }

    /**
     * In each listener the action runs before its analytics event; openPublisherStore can throw
     * out of onClick, and then no event is sent.
     */
    private void setupClickListeners(View view) {
        view.findViewById(R.id.imageButtonYapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublisherStore();
                AnalyticsEvents.AboutEvents.sendPublisherClicked(getActivity());
            }
        });
        view.findViewById(R.id.imageButtonRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateUsHelper.rateApp(getActivity());
                AnalyticsEvents.AboutEvents.sendRateUsClicked(getActivity());
            }
        });
        view.findViewById(R.id.imageButtonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
                AnalyticsEvents.AboutEvents.sendShareClicked(getActivity());
            }
        });
        view.findViewById(R.id.imageButtonContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactEmail();
                AnalyticsEvents.AboutEvents.sendContactUsClicked(getActivity());
            }
        });
    }

    /**
     * Any failure, including no mail app, is swallowed, so the tap silently does nothing.
     */
    private void openContactEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@mail.example", null));
            // Title and subject carry the same string, because apps read different extras.
            emailIntent.putExtra(Intent.EXTRA_TITLE, getActivity().getString(R.string.contact_us_subject, getString(R.string.app_name)));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.contact_us_subject, getString(R.string.app_name)));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.contact_us_text));
            // The chooser gets an empty title, so the system picks its default wording.
            startActivity(Intent.createChooser(emailIntent, ""));
        } catch (Exception e) {}
    }

    /**
     * Plain text share through a chooser; failures are swallowed like in openContactEmail.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        try {
            sendIntent.putExtra(Intent.EXTRA_TITLE, getActivity().getString(R.string.share_title));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.share_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.share_text));
            startActivity(Intent.createChooser(sendIntent, ""));
        } catch (Exception e) {}
    }

    /**
     * Tries the store app's market scheme first and falls back to the web page when no app handles
     * it.
     */
    private void openPublisherStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
        } catch (ActivityNotFoundException anfe) {
            // Outside the try, so if no browser exists either, the ActivityNotFoundException
            // reaches the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
        }
    }
}
