/*
 * Adds nothing to RecyclerView.ViewHolder beyond a public constructor taking the row's item view.
 */
package com.prisario.music.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list rows.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
