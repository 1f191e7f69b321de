/*
 * Shows a RecyclerView list of Pod entries, each with a name and a thumbnail. An entry that is an
 * image is loaded from its file path, and any other entry gets a folder drawable. Every row has a
 * clear icon that passes the row's position to the PodInterface callback. The adapter never
 * changes its list itself, so the callback's owner must remove the entry and notify the adapter.
 */
package com.wellenia.myvirtualfleet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.models.Pod;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PodAdapter extends RecyclerView.Adapter<PodAdapter.ViewHolder> {

    private final ArrayList<Pod> mList;
    private final Context mContext;
    private final PodInterface mInterface;

    public PodAdapter(Context context, ArrayList<Pod> list, PodInterface podInterface) {
        mList = list;
        mContext = context;
        mInterface = podInterface;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pod, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Pod pod = mList.get(i);
        if (pod.isImage()) {
            // getPath is wrapped in a File, so it must be a local file path, not a URI string.
            Picasso.get().load(new File(pod.getPath())).into(viewHolder.imageIv);
        } else {
            Picasso.get().load(R.drawable.white_folder).into(viewHolder.imageIv);
        }
        viewHolder.nameTv.setText(pod.getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * This is an inner class, not a static one, so the click listener can reach the adapter's
     * mInterface.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        ImageView imageIv, clearIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.pod_name);
            imageIv = itemView.findViewById(R.id.pod_image);
            clearIv = itemView.findViewById(R.id.clear);
            clearIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                    // position is pending a layout, so remove may receive -1.
                    mInterface.remove(getAdapterPosition());
                }
            });
        }
    }

    public interface PodInterface {
        void remove(int position);
    }
}
