/*
 * Binds a list of Connect SDK ConnectableDevice objects to item_device rows, each showing the
 * friendly name and a connected or not connected label. onCreateViewHolder inflates a row, and Row
 * looks up its two text views once. onBindViewHolder fills them and sets the tap handler. The list
 * is held as given, so callers who change it must notify the adapter for the rows to follow.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.garrovex.cast.R;

import java.util.List;

/**
 * One row a device: its name and whether it is connected; a tap reports this adapter and the
 * row's position to onDeviceClickListener.
 */
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Row> {

    public interface OnDeviceClickListener {
        void onDeviceClick(DeviceAdapter adapter, int position);
    }

    public final Context context;
    /**
     * Raw list: each element is cast to ConnectableDevice in onBindViewHolder, so an element of
     * any other type fails with a ClassCastException when its row is bound.
     */
    public final List devices;
    public OnDeviceClickListener onDeviceClickListener;

    public DeviceAdapter(Context context, List devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        ConnectableDevice device = (ConnectableDevice) devices.get(position);
        row.name.setText(device.getFriendlyName());
        // The label reflects isConnected at the time the row is bound, and changes only when the
        // row is bound again.
        row.state.setText(device.isConnected() ? R.string.connected : R.string.not_connected);
        row.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, so one set after binding still gets taps.
            if (onDeviceClickListener != null) {
                // The position is read at tap time rather than the bound one, because rows may
                // have moved since; it is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                onDeviceClickListener.onDeviceClick(this, row.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static final class Row extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView state;

        public Row(View view) {
            super(view);
            name = view.findViewById(R.id.device_name);
            state = view.findViewById(R.id.device_state);
        }
    }
}
