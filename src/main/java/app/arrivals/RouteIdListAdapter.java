/*
 * Lists route ids as rows. Each id is looked up in the app's route cache at bind time, and taps
 * and long taps are forwarded with the row position to the given ViewEventListener. One flag,
 * recomputed whenever the id list is set, decides for every row whether the vehicle type label
 * shows: it turns on only when cached routes disagree in default color index. Whether the count
 * column shows is read from preferences once, at construction.
 */
package app.arrivals;

import res.IdRes;
import res.LayoutRes;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewEventListener;
import app.util.AppPreferences;
import app.util.RouteCache;

import java.util.ArrayList;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

/**
 * Adapter for route ids.
 */
class RouteIdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final ViewEventListener eventListener;
	private final RouteCache routeRepository;
	private final boolean showIndex;
	/**
	 * True when some cached route's default color index differs from that of the first id's route;
	 * it controls the type label on every row.
	 */
	private boolean hasDifferentNumbers;
	/**
	 * Held by reference, not copied; the flag is recomputed only in the constructor and in
	 * setRouteIds.
	 */
	private ArrayList<Long> routeIds;

	RouteIdListAdapter(ArrayList<Long> routeIds, ViewEventListener eventHandler) {
		this.showIndex = AppPreferences.isShowVehiclesCount();
		this.routeIds = routeIds;
		this.eventListener = eventHandler;
		this.routeRepository = CityBusApplication.getInstance().getCityRouteRepository();
		updateDuplicateFlag();
	}

	/**
	 * Compares each later id against the first and skips ids missing from the cache. An empty list
	 * or an uncached first id leaves the flag false. Example: default indexes 3, 3, missing, 5
	 * return true at the fourth id.
	 */
	private synchronized void updateDuplicateFlag() {
		if (!routeIds.isEmpty()) {
			Route refRoute = routeRepository.getRoute(routeIds.get(0));
			if (refRoute != null) {
				int refNumber = refRoute.getDefaultColorIndex();
				for (int i = 1; i < routeIds.size(); i++) {
					Route routeToCheck = routeRepository.getRoute(routeIds.get(i));
					if (routeToCheck != null && refNumber != routeToCheck.getDefaultColorIndex()) {
						hasDifferentNumbers = true;
						return;
					}
				}
			}
		}
		hasDifferentNumbers = false;
	}

	/**
	 * getBindingAdapterPosition gives NO_POSITION for a holder that is being removed or is not yet
	 * laid out, so such taps are dropped instead of reporting a stale row.
	 */
	private void onItemClick(RecyclerView.ViewHolder holder, View view) {
		int position = holder.getBindingAdapterPosition();
		if (position != RecyclerView.NO_POSITION) {
			eventListener.onItemClick(view, position);
		}
	}

	/**
	 * Always returns true, which consumes the long press so no click follows, even when the
	 * position is invalid.
	 */
	private boolean onItemLongClick(RecyclerView.ViewHolder holder, View view) {
		if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
			eventListener.onItemLongClick(view, holder.getBindingAdapterPosition());
		}
		return true;
	}

	@Override
	public int getItemCount() {
		return routeIds.size();
	}

	@SuppressLint("NotifyDataSetChanged")
	void setRouteIds(ArrayList<Long> routeIds) {
		this.routeIds = routeIds;
		updateDuplicateFlag();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RouteIdViewHolder vh = (RouteIdViewHolder) holder;
		// An id missing from the cache gets an empty row.
		Route route = routeRepository.getRoute(routeIds.get(position));
		if (route == null) {
			vh.nameView.setText(null);
			vh.extraView.setVisibility(View.GONE);
			vh.numberView.setVisibility(View.GONE);
			return;
		}

		// Selection is read from the cached Route object, so the adapter keeps no selection state
		// of its own.
		vh.root.setSelected(route.isSelected());

		vh.nameView.setText(route.getTrimmedName());
		vh.nameView.setTextColor(route.getColor());

		// showIndex was fixed at construction, so changing the preference affects only adapters
		// created afterwards.
		vh.extraView.setVisibility(showIndex ? View.VISIBLE : View.GONE);
		if (showIndex) {
			vh.extraView.setText(String.valueOf(route.getCount()));
			vh.extraView.setTextColor(route.getColor());
		}

		if (hasDifferentNumbers) {
			vh.numberView.setVisibility(View.VISIBLE);
			vh.numberView.setText(route.getVehicleTypeShortRes());
		} else {
			vh.numberView.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches rows itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_route_id, parent, false);
		final RecyclerView.ViewHolder holder = new RouteIdViewHolder(v);
		// The listeners capture the holder, not a position, so the position is looked up at click
		// time and stays correct after items move.
		v.setOnClickListener(view -> onItemClick(holder, view));
		v.setOnLongClickListener(view -> onItemLongClick(holder, view));
		return holder;
	}

	private static class RouteIdViewHolder extends RecyclerView.ViewHolder {

		View root;
		TextView nameView;
		TextView numberView;
		TextView extraView;

		RouteIdViewHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			this.nameView = itemView.findViewById(IdRes.route_title);
			this.numberView = itemView.findViewById(IdRes.route_subtitle);
			this.extraView = itemView.findViewById(IdRes.route_count);
		}
	}

}
