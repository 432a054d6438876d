package com.selvalia.timesquare.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that shows its empty view while it has no items and hides it otherwise, on every data
 * change. Java, so that subclasses can override isEmpty() as a function while callers read it as
 * the property isEmpty.
 */
public abstract class EmptyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	@Nullable
	private View emptyView;
	private RecyclerView recyclerView;

	public EmptyAdapter() {
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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
		});
	}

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
	 * The RecyclerView this adapter is attached to; null before it is attached.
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
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}
}
