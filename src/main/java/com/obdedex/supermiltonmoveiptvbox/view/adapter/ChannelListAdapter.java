/*
 * Abstract RecyclerView adapter base that must also support filtering; it declares no members.
 */
package com.obdedex.supermiltonmoveiptvbox.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.Filterable;

public abstract class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
}
