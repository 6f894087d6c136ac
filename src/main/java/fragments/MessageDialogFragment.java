/*
 * Shows a message dialog configured only by its argument bundle: icon, title and message come from
 * resource ids or strings, and optional key pairs add a primary link button, a neutral link button
 * and a Play Store icon. onCreateView reads the arguments and records which button pairs are
 * present; onClick uses those flags to choose between opening a link, starting a data update and
 * closing.
 */
package fragments;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UiUtils;

import ua.in.citybus.CityBusApplication;

public class MessageDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Each is true only when both the name and URL keys exist; set in onCreateView and read by
     * onClick.
     */
    private boolean mHasNeutralButton, mHasPrimaryButton;

    private void openMarket(@SuppressWarnings("unused") View view) {
        String package_name = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == android.R.id.button1) {
            // Without a primary pair, button 1 keeps its layout text and simply closes the dialog.
            if (!mHasPrimaryButton) {
                closeDialog();
                return;
            }
            final String url = getArguments().getString("button_url");
            // A present but empty URL makes the primary button start a data update instead of
            // opening a link.
            if (TextUtils.isEmpty(url)) {
                CityBusApplication.getInstance().startDataUpdate(500, true);
                closeDialog();
                return;
            }
            // A failure to open the link is ignored and the dialog stays open, since this branch
            // never calls closeDialog.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            } catch (Exception e) {
                // Do nothing
            }
            return;
        } else if (vid == android.R.id.button3) {
            if (!mHasNeutralButton) {
                closeDialog();
                return;
            }
            final String url = getArguments().getString("neutral_button_url");
            // The neutral URL is not checked for emptiness; any exception from parsing or starting
            // it is ignored and the dialog stays open.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            } catch (Exception e) {
                // Do nothing
            }
            return;
        }
        // Exit dialog on button 2 or anything else
        closeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read dialog arguments
        Bundle args = getArguments();
        // getInt returns 0 for a missing key, and 0 below selects the fallback: the default icon,
        // the "title" string or the HTML "message" string, the last two defaulting to empty.
        int resIcon = args.getInt("resource_icon");
        int resTitle = args.getInt("resource_title");
        int resMessage = args.getInt("resource_message");
        mHasPrimaryButton = args.containsKey("button_name") &&  args.containsKey("button_url");
        mHasNeutralButton = args.containsKey("neutral_button_name") && args.containsKey("neutral_button_url");

        View view = inflater.inflate(LayoutRes.fragment_message, container, false);

        Button button1 = (Button) view.findViewById(android.R.id.button1);
        Button button2 = (Button) view.findViewById(android.R.id.button2);
        Button button3 = (Button) view.findViewById(android.R.id.button3);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        // Show/hide buttons
        button2.setVisibility(mHasPrimaryButton ? View.VISIBLE : View.GONE);
        // Button 2, which only closes, appears together with the primary button; button 3 appears
        // only with the neutral pair.
        button3.setVisibility(mHasNeutralButton ? View.VISIBLE : View.GONE);
        // Set button names
        if (mHasPrimaryButton) {
            button1.setText(args.getString("button_name"));
        }
        if (mHasNeutralButton) {
            button3.setText(args.getString("neutral_button_name"));
        }

        ((ImageView)view.findViewById(android.R.id.icon)).setImageResource(resIcon == 0 ? DrawableRes.ic_message : resIcon);
        ((TextView) view.findViewById(android.R.id.title)).setText(resTitle == 0 ? args.getString("title", "") : getContext().getString(resTitle));
        ((TextView) view.findViewById(IdRes.message)).setText(resMessage == 0 ? UiUtils.fromHtmlCompat(args.getString("message", "")) : getContext().getString(resMessage));

        // Show play button
        if (args.getBoolean("play_button") || args.getString("play_button", "").equals("true")) {
            // The flag may arrive as boolean true or as the string "true"; each typed Bundle
            // getter returns its default when the stored value has another type, so either form
            // works.
            ImageView play = (ImageView) view.findViewById(IdRes.play_button);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(this::openMarket);
        }

        return view;
    }

}
