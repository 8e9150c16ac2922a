/*
 * Binds a list of MediaItem objects to item_media rows that show each item's name. A tap hands
 * this adapter and the row's current position to the listener, which looks the item up itself.
 * Holder finds the name view once per inflated row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovex.cast.R;

import model.MediaItem;

import java.util.List;

/**
 * Shows media items by name; a tap reports its position to onItemClickListener.
 */
public final class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(MediaAdapter adapter, int position);
    }

    public final Context context;
    /**
     * Held as given; each element is cast to MediaItem when its row is bound, so other types fail
     * there.
     */
    public final List items;
    public OnItemClickListener onItemClickListener;

    public MediaAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(((MediaItem) items.get(position)).name);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, so a listener set after binding still receives taps.
            if (onItemClickListener != null) {
                // Current position at tap time; it is -1 (NO_POSITION) while the row is leaving
                // the list.
                onItemClickListener.onItemClick(this, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.media_name);
        }
    }
}
