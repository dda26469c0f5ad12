/*
 * Generic base for list adapters: it owns the item list, inflates rows from the subclass's
 * getLayoutId, and hands each item and its position to the holder's setItem. Row taps flow from
 * the holder's onClick through onItemSelected to an optional ItemSelectedListener, which gets the
 * item at the tapped position.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RecyclerViewHolder> {

    protected Context mContext;
    private ArrayList<T> items = new ArrayList<>();
    private ItemSelectedListener<T> itemSelectedListener;

    /**
     * Leaves mContext null, so subclasses that use mContext need the two-argument constructor.
     */
    public BaseRecyclerAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public BaseRecyclerAdapter(ArrayList<T> items, Context context) {

        this.items = items;
        this.mContext = context;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemSelectedListener(ItemSelectedListener<T> itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    protected void onItemSelected(int position) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(getItemAt(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.setItem(getItemAt(position), position);
    }

    public abstract int getLayoutId();

    public abstract RecyclerViewHolder createViewHolder(View view);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, so it works even when mContext was never set.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createViewHolder(view);
    }

    public void addItem(T item) {
        items.add(item);
        // The item is appended, so its index is the new count minus one: with three items, adding
        // a fourth notifies an insert at index 3.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The class is inner, not static, so holders can call the adapter's onItemSelected and
     * getItemAt; the constructor makes the whole row clickable.
     */
    public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RecyclerViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
        }

        public abstract void setItem(T item, int position);

        @Override
        public void onClick(View view) {
            onItemSelected(getAdapterPosition());
        }

        @SuppressWarnings("unchecked")
        protected T getItem() {
            return (T) getItemAt(getAdapterPosition());
        }
    }

    public interface ItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    /**
     * Returns a copy, so changes to the returned list do not alter the adapter's items.
     */
    public List<T> getItems() {
        return new ArrayList<>(items);
    }
}
