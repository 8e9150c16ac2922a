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
 * One row a device: its name and whether it is connected. c and h are the same list; a tap
 * reports this adapter and the row's position to d_4.
 */
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Row> {

    public interface OnDeviceClickListener {
        void onDeviceClick(DeviceAdapter adapter, int position);
    }

    public final Context context;
    public final List c;
    public final List h;
    public OnDeviceClickListener d_4;

    public DeviceAdapter(Context context, List devices) {
        this.context = context;
        this.c = devices;
        this.h = devices;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        ConnectableDevice device = (ConnectableDevice) c.get(position);
        row.name.setText(device.getFriendlyName());
        row.state.setText(device.isConnected() ? R.string.connected : R.string.not_connected);
        row.itemView.setOnClickListener(v -> {
            if (d_4 != null) {
                d_4.onDeviceClick(this, row.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return c.size();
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
