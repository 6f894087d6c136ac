package app.dialogs;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import app.ui.ViewBundles;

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

/**
 * The message sheet DialogQueue shows for any other id: the what's-new note, the banner help, the
 * about info and the broadcast message. It reads the arguments MessageDialogFragment reads
 * (resource_icon, resource_title or title, resource_message or message as HTML, button_name and
 * button_url, neutral_button_name and neutral_button_url, play_button).
 */
public class DefaultTabFragment extends ViewBundles implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        View view = inflater.inflate(LayoutRes.fragment_message, container, false);

        int icon = args.getInt("resource_icon");
        int title = args.getInt("resource_title");
        int message = args.getInt("resource_message");
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(icon == 0 ? DrawableRes.ic_message : icon);
        ((TextView) view.findViewById(android.R.id.title)).setText(title == 0 ? args.getString("title", "") : getString(title));
        ((TextView) view.findViewById(IdRes.message)).setText(message == 0
                ? UiUtils.fromHtmlCompat(args.getString("message", "")) : getString(message));

        // A button shows only with both its name and its url key; button1 (OK) always shows.
        boolean primary = args.containsKey("button_name") && args.containsKey("button_url");
        boolean neutral = args.containsKey("neutral_button_name") && args.containsKey("neutral_button_url");
        bindButton(view, android.R.id.button1, primary ? args.getString("button_name") : null, true);
        bindButton(view, android.R.id.button2, null, primary);
        bindButton(view, android.R.id.button3, args.getString("neutral_button_name"), neutral);

        if (args.getBoolean("play_button") || "true".equals(args.getString("play_button"))) {
            View play = view.findViewById(IdRes.play_button);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(v -> openUrl("market://details?id=" + v.getContext().getPackageName()));
        }
        return view;
    }

    private void bindButton(View view, int id, String name, boolean visible) {
        Button button = view.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (name != null) button.setText(name);
        button.setOnClickListener(this);
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // no app for the link
        }
    }

    /**
     * button1 opens button_url (an empty one starts a data update and closes), button3 opens
     * neutral_button_url; the sheet stays open after a link. Anything else closes it.
     */
    @Override
    public void onClick(View v) {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        int id = v.getId();
        if (id == android.R.id.button1 && args.containsKey("button_name") && args.containsKey("button_url")) {
            String url = args.getString("button_url");
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
                return;
            }
            CityBusApplication.getInstance().startDataUpdate(500, true);
        } else if (id == android.R.id.button3 && args.containsKey("neutral_button_name")
                && args.containsKey("neutral_button_url")) {
            openUrl(args.getString("neutral_button_url"));
            return;
        }
        close();
    }
}
