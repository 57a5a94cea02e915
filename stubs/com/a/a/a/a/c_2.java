package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a RecyclerView adapter library that the code names only under obfuscated names
 * (no registry serves it under them): one row layout per item, each row bound by the
 * subclass's {@link #convert}. Written from its caller (search/RegionAdapter).
 */
public abstract class c_2<T> extends RecyclerView.Adapter<e> {

    private final int layoutResId;
    private final List<T> data;

    public c_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(e helper, T item);

    @Override
    public e onCreateViewHolder(ViewGroup parent, int viewType) {
        return new e(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(e holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
