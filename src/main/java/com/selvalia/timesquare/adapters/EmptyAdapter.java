package com.selvalia.timesquare.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that shows its empty view while it has no items and hides it otherwise, whenever the
 * empty view is set and on every data change while attached to a RecyclerView. Java, so that
 * subclasses can override isEmpty() as a function while callers read it as the property isEmpty.
 */
public abstract class EmptyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	@Nullable
	private View emptyView;
	private RecyclerView recyclerView;
	private int attachedCount = 0;

	/**
	 * Registered only while attached: an adapter with observers may no longer call setHasStableIds,
	 * which some subclasses do in their constructor.
	 */
	private final RecyclerView.AdapterDataObserver emptyViewObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyView();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyView();
		}
	};

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	@Nullable
	public View getEmptyView() {
		return emptyView;
	}

	public void setEmptyView(@Nullable View emptyView) {
		this.emptyView = emptyView;
		updateEmptyView();
	}

	/**
	 * The RecyclerView this adapter was last attached to; null while it is attached to none.
	 */
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void updateEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		// A screen whose view is recreated attaches the same adapter to a new RecyclerView while the
		// old one still holds it, so the observer is registered once for all of them.
		if (attachedCount++ == 0) {
			registerAdapterDataObserver(emptyViewObserver);
		}
		updateEmptyView();
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if (--attachedCount == 0) {
			this.recyclerView = null;
			unregisterAdapterDataObserver(emptyViewObserver);
		}
	}
}
