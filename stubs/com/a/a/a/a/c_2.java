package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the quick RecyclerView adapter of an outside library that the code names by its
 * short (obfuscated) name and that no registry serves: one row layout, the items' list, a
 * convert(helper, item) that binds a row, and a listener for a tapped row.
 */
public abstract class c_2<T> extends RecyclerView.Adapter<e> {

    /** Told which row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(c_2 adapter, View view, int position);
    }

    private final int layoutId;
    private final List<T> data;
    private OnItemClickListener listener;

    public c_2(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void convert(e helper, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public e onCreateViewHolder(ViewGroup parent, int viewType) {
        return new e(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final e holder, int position) {
        convert(holder, data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(c_2.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
