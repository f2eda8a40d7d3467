/*
 * Shows discovered cast receivers as a list of buttons and tracks which ones the user has picked.
 * setDevices copies a device list in and redraws the list. onBindViewHolder gives each row's
 * button its name and an icon, and draws the row active and disabled when it matches
 * selectedDevice by DeviceUtils.isSameDevice. One shared click listener reads the position and
 * device stored as view tags, toggles the device in selectedDevices, updates selectedDevice and
 * reports the click to the OnItemClickListener. Button looks change only on the next bind, so
 * callers use refresh() or setDevices after a selection changes.
 */
package com.zenvinex.play.d.browse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.zenvinex.play.R;
import com.zenvinex.play.d.util.DeviceUtils;
import com.zenvinex.play.d.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<LelinkServiceInfo> devices;
    /**
     * Device drawn as active. It is set by the last click that added a device or by
     * setSelectedDevice, and cleared only when selectedDevices becomes empty.
     */
    private LelinkServiceInfo selectedDevice;
    /**
     * Devices toggled on by clicks, compared with equals rather than isSameDevice.
     */
    private List<LelinkServiceInfo> selectedDevices = new ArrayList<>();
    /**
     * 60% of the screen width in pixels, truncated: a 1080-pixel-wide display gives 648.
     */
    private int buttonWidth;
    private OnItemClickListener listener;

    /**
     * One instance serves every row; it can because onBindViewHolder tags each button with its
     * current position and device before attaching it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.id_position);
            LelinkServiceInfo info = (LelinkServiceInfo) view.getTag(R.id.id_info);
            // A second click on the same device removes it, so clicks toggle membership.
            if (selectedDevices.contains(info)) {
                selectedDevices.remove(info);
                
                if (selectedDevices.size() == 0) {
                    selectedDevice = null;
                }
            } else {
                selectedDevices.add(info);
                selectedDevice = info;
            }
            
            if (listener != null) {
                listener.onItemClick(position, info);
            }
        }
    };

    public DeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
        
        int displayWidth = getDisplayWidth(context);
        buttonWidth = (int) (displayWidth * 0.6);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }
    
    public int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    /**
     * Only changes which row binds as active; call refresh() to redraw.
     */
    public void setSelectedDevice(LelinkServiceInfo device) {
        this.selectedDevice = device;
    }
    
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        LelinkServiceInfo device = devices.get(position);
        if (device == null) {
            return;
        }
        
        String name = device.getName().trim();
        viewHolder.button.setText(name);
        viewHolder.button.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        
        viewHolder.button.setTextColor(Color.parseColor("#DFffffff"));
        Drawable drawable = context.getResources().getDrawable(R.drawable.tvcast);
        // setCompoundDrawables draws with the drawable's own bounds, so this 60x60 pixel box is
        // what sizes the icon.
        drawable.setBounds(0, 0, 60, 60);
        viewHolder.button.setCompoundDrawables(drawable, null, null, null);
        viewHolder.button.setPadding(50, 0, 0, 0);
        
        // The matching row is disabled, so it cannot be clicked until another device becomes
        // selected and the list is rebound.
        if (DeviceUtils.isSameDevice(selectedDevice, device)) {
            viewHolder.button.setBackgroundResource(R.drawable.button_tvcast_browse_item_active);
            viewHolder.button.setEnabled(false);
        } else {
            viewHolder.button.setBackgroundResource(R.drawable.button_tvcast_browse_item_default);
            viewHolder.button.setEnabled(true);
        }
        
        Logger.debug("iBtnWidth", "iBtnWidth: " + buttonWidth);
        // Tags are rewritten on every bind because recycled holders move between positions.
        viewHolder.button.setTag(R.id.id_position, position);
        viewHolder.button.setTag(R.id.id_info, device);
        viewHolder.button.setOnClickListener(onClickListener);
    }

    public void setDevices(List<LelinkServiceInfo> devices) {
        // A null list is ignored and the current rows stay, while an empty list clears them. The
        // list is copied, so later changes by the caller don't alter the rows.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_browse, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        private ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_view);
        }
    }
    
    public interface OnItemClickListener {
        void onItemClick(int position, LelinkServiceInfo device);
    }
}
