/*
 * Shows a mixed list in a RecyclerView, where City objects become city rows and every other item,
 * a region-name String, becomes a header row. getItemViewType picks the row type from the item's
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the
 * same list. The list is held by reference, so whoever changes its contents must notify the
 * adapter. Clicks on city rows report the clicked view and the row's current position to the
 * listener given at construction.
 */
package T5;

import res.ArrayIds;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.util.AppPreferences;
import app.util.ViewSelectListener;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.model.City;

/**
 * Recycler view adapter for cities to show them in RecyclerView
 */
class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // cities list.
    // can contain the City object or the String if the city region is used
    private final List<Object> items;
    /**
     * Receives the clicked view and the row position; the caller looks the item up in the same
     * list by that position.
     */
    private final ViewSelectListener clickListener;

    CitiesAdapter(final List<Object> cities, final ViewSelectListener clickListener) {
        this.items = cities;
        this.clickListener = clickListener;
    }

    private void onItemClick(final CityViewHolder holder, final View v) {
        // The position is read at click time rather than at bind time, so a recycled holder
        // reports the row it shows now; NO_POSITION means the holder is no longer bound to an
        // item, and the click is dropped.
        final int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            clickListener.onViewSelected(v, position);
        }
    }

    /**
     * The region number indexes the region names; numbers beyond them use name 0.
     */
    private static String regionName(final View view, final int region) {
        final String[] regions = view.getResources().getStringArray(ArrayIds.region_names);
        // For example, with five region names a region value of 7 shows name 0.
        return regions[region < regions.length ? region : 0];
    }

    private Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The numbers 2 and 1 are matched again in onBindViewHolder and onCreateViewHolder, so
        // changing one here means changing both.
        if (getItem(position) instanceof City) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            final CityViewHolder viewHolder = (CityViewHolder) holder;
            final City city = (City) getItem(position);
            viewHolder.nameText.setText(city.getName());
            // Only a beta value of exactly 1 shows the indicator; GONE lets the row close up the
            // space otherwise.
            viewHolder.statusIndicator.setVisibility(city.getBeta() == 1 ? View.VISIBLE : View.GONE);
            viewHolder.subtitleText.setText(regionName(viewHolder.subtitleText, city.getRegion()));

            // The placeholder drawable shows until the logo loads; loading into the same ImageView
            // replaces any request left from the row this holder showed before.
            Glide.with(viewHolder.cityImage.getContext())
                    .load(city.getLogoPath())
                    .placeholder(DrawableRes.k)
                    .into(viewHolder.cityImage);

            // The route icon container is optional in the inflated layout, so rows without it skip
            // this block.
            if (viewHolder.routeIcons != null) {
                final ArrayList<Integer> availabilities = city.getAvailabilities();
                for (int i = 0; i < viewHolder.routeIcons.getChildCount(); ++i) {
                    final ImageView icon = (ImageView) viewHolder.routeIcons.getChildAt(i);
                    // Entry 0 of the availabilities is skipped and icon i reads entry i + 1. With
                    // four entries and five icons, icons 0 to 2 use entries 1 to 3, and icons 3
                    // and 4 are hidden.
                    if (i < availabilities.size() - 1) {
                        final int availability = availabilities.get(i + 1);
                        // A value of 0 hides the icon. Values 3 and 2 have their own colors, and
                        // any other non-zero value gets the third color.
                        icon.setVisibility(availability == 0 ? View.GONE : View.VISIBLE);
                        int color;
                        if (availability == 3) {
                            color = ColorRes.i;
                        } else if (availability == 2) {
                            color = ColorRes.o;
                        } else {
                            color = ColorRes.h;
                        }
                        icon.setColorFilter(ContextCompat.getColor(icon.getContext(), color));
                    } else {
                        // The icon is hidden explicitly because a reused holder may still show it
                        // from an earlier city.
                        icon.setVisibility(View.GONE);
                    }
                }
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between cities.
            viewHolder.favoriteIcon.setVisibility(city.isDbVersionCurrent() ? View.VISIBLE : View.INVISIBLE);
            final long dbVersion = AppPreferences.getDbVersion(city.getId());
            // A stored version of 0 shows the sync icon. A positive stored version on a city whose
            // data is not current shows the warning icon instead, so the two never show together.
            viewHolder.syncIcon.setVisibility(dbVersion == 0 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.warningIcon.setVisibility(dbVersion > 0 && !city.isDbVersionCurrent() ? View.VISIBLE : View.INVISIBLE);
        } else {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The cast holds because getItemViewType only gives type 2 to City items, so every
            // other item reaching here is expected to be a String.
            final String regionName = (String) getItem(position);
            viewHolder.titleText.setText(regionName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.E, parent, false);
            final CityViewHolder cityViewHolder = new CityViewHolder(view);
            // The same listener goes on the whole row and on clickTarget; the receiver tells them
            // apart by the clicked view's id.
            final View.OnClickListener listener = v -> onItemClick(cityViewHolder, v);
            cityViewHolder.itemView.setOnClickListener(listener);
            cityViewHolder.clickTarget.setOnClickListener(listener);
            holder = cityViewHolder;
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.D, parent, false);
            // Header holders get no click listener, so the listener only ever receives positions
            // of City items.
            holder = new HeaderViewHolder(view);
        }
        return holder;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    private static class CityViewHolder extends RecyclerView.ViewHolder {
        final ImageView cityImage;
        final LinearLayout infoContainer;
        final TextView nameText;
        final View statusIndicator;
        final TextView subtitleText;
        final LinearLayout routeIcons;
        final FrameLayout clickTarget;
        final ImageView favoriteIcon;
        final ImageView syncIcon;
        final ImageView warningIcon;

        CityViewHolder(View view) {
            super(view);
            cityImage = view.findViewById(IdRes.J0);
            infoContainer = view.findViewById(IdRes.w0);
            nameText = view.findViewById(IdRes.f1);
            statusIndicator = view.findViewById(IdRes.l);
            subtitleText = view.findViewById(IdRes.D1);
            routeIcons = view.findViewById(IdRes.B3);
            clickTarget = view.findViewById(IdRes.Q2);
            favoriteIcon = view.findViewById(IdRes.U2);
            syncIcon = view.findViewById(IdRes.T2);
            warningIcon = view.findViewById(IdRes.W2);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        HeaderViewHolder(View view) {
            super(view);
            // The header layout reuses the same view id as the city name text.
            titleText = view.findViewById(IdRes.f1);
        }
    }
}
