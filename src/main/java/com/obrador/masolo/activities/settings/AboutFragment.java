/*
 * Shows the app's about screen: it inflates a layout, appends an info string, a stored session
 * parameter and the app version to a description, and wires four image buttons to one click
 * handler. Each handled click builds an Intent for email, a web link or an in-app policy screen
 * and launches it, showing an error toast if the launch throws.
 */
package com.obrador.masolo.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.PolicyPriverActivity;

import app.store.AppInfo;
import app.store.ShareIntents;
import app.store.UserSession;

public class AboutFragment extends PreferenceFragment implements View.OnClickListener {



    private ImageButton emailButton, websiteButton, privacyButton, conditionButton;
    private TextView descText;

    /**
     * Must run before onCreateView sets the listeners and appends text, because these fields stay
     * null until then.
     */
    private void bindViews(View view) {
        emailButton = (ImageButton) view.findViewById(R.id.email_btn);
        websiteButton = (ImageButton) view.findViewById(R.id.website_btn);
        privacyButton = (ImageButton) view.findViewById(R.id.privacy_btn);
        conditionButton = (ImageButton) view.findViewById(R.id.condition_btn);

        descText = (TextView) view.findViewById(R.id.desc);
    }

    @Override
    public void onClick(View v) {

        // Stays null for any id with no case below, so such clicks launch nothing.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.email_btn:

                intent = ShareIntents.getEmailIntent(getActivity());
                break;
            case R.id.website_btn:

                intent = ShareIntents.getUrlIntent(getString(R.string.update_app_link));
                break;
            case R.id.twitter_btn:
                intent = ShareIntents.getTwitterIntent();
                break;
            case R.id.privacy_btn:
                // Privacy and conditions open the same activity and differ only in the value,
                // "privacy" or "terms", put under the "privacy_policy" extra.
                intent = new Intent(getActivity(), PolicyPriverActivity.class);
                intent.putExtra("privacy_policy", "privacy");
                break;
            case R.id.condition_btn:
                intent = new Intent(getActivity(), PolicyPriverActivity.class);
                intent.putExtra("privacy_policy", "terms");
                break;
            default:
        }

        if (null != intent) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment is not asked about menu items, so onOptionsItemSelected below
        // would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        bindViews(view);

        AppInfo.getVersion(getContext());




        // append keeps any text the layout already gave the view, so the result is the layout
        // text, then the info string, a space, the stored parameter, and then a version line.
        descText.append(getString(R.string.app_infor) +" "+ UserSession.getParameter("authorityCADFINTRACK"));

        descText.append("\n Version : " + AppInfo.getVersion(getContext()));

        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        conditionButton.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is taken here and returns false, reporting it as not consumed; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }
}
