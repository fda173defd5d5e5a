/*
 * Device list screen that rebuilds its list from the tb_device table on every resume and whenever
 * MainTabActivity reports a device status change. Each refresh queries all rows into the static
 * mDeviceList, reverses them, writes any pending states from Variable.devicesState into the table,
 * clears them and re-queries. It then notifies the adapter, which reads that same list object. The
 * title and add controls switch between a device-count view and an empty-state view depending on
 * whether the list has entries.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.AddListActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.adapter.DeviceListViewAdapter;
import com.selrivel.philipswelcomeeye.common.Variable;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.goolink.LTPushSevices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表Fragment
 */
public class DeviceFragment extends Fragment implements View.OnClickListener,
        MainTabActivity.OnDeviceStateChangeListener {
    private final static String TAG = "DeviceFragment";
    private ImageView mIVAddDev; // 添加设备的按钮
    private TextView mTvAddDev; // 添加设备text
    private TextView mTVTitle; // 标题
    private Button mAddDevButton;

    private ListView mDeviceListView;
    private DeviceListViewAdapter mDeviceListAdapter;


    private List<String> existPushs;
    /**
     * Static, so the list outlives any one fragment instance; updateStatus passes this same object
     * to queryDevice and reverses it in place, so the adapter built over it keeps seeing current
     * rows.
     */
    public static ArrayList<HashMap<String, Object>> mDeviceList = new ArrayList<>();
    private LTPushSevices mPushServices;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_device, null);
        existPushs = new ArrayList<>();
        mPushServices = LTPushSevices.getSingleton();

        mTVTitle = (TextView) view.findViewById(R.id.tv_app_title_text);
        mTvAddDev = (TextView) view.findViewById(R.id.tv_add_dev);
        mIVAddDev = (ImageView) view.findViewById(R.id.iv_add_dev);
        mAddDevButton = (Button) view.findViewById(R.id.btn_add_device);

        mIVAddDev.setOnClickListener(this);
        mAddDevButton.setOnClickListener(this);


        mDeviceListView = (ListView) view.findViewById(R.id.lanListview);
        mDeviceListAdapter = new DeviceListViewAdapter(getActivity(), mDeviceList);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        // Kept for onChanged, which opens its own DBService with this context rather than calling
        // getActivity.
        mContext = container.getContext();
        return view;

    }

    /**
     * Linear scan with equals that stops at the first match: with existPushs holding a and b, push
     * b returns true after two comparisons, and an empty list always returns false.
     */
    private boolean pushExist(String push) {
        boolean flag = false;
        for (String val : existPushs) {
            if (val.equals(push)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");
    }

    @Override
    public void onClick(View v) {
        // Both add controls open the same AddListActivity.
        switch (v.getId()) {
            case R.id.iv_add_dev:
                startActivity(new Intent(getActivity(), AddListActivity.class));
                break;
            case R.id.btn_add_device:
                startActivity(new Intent(getActivity(), AddListActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        updateStatus();
        // Runs after updateStatus so the title count and empty-state views reflect the freshly
        // queried list.
        changeDisplayOnDevice(mDeviceList.size() != 0);
    }

    /**
     * With three devices the title reads the TB_Device string followed by (3), and the small add
     * icon replaces the large add button and hint; with none, the button and hint show and the
     * icon hides.
     */
    private void changeDisplayOnDevice(boolean isHaveDevices) {
        if (isHaveDevices) {
            mTVTitle.setText(getResources().getString(R.string.TB_Device) + "(" + mDeviceList.size() + ")");
            mAddDevButton.setVisibility(View.GONE);
            mTvAddDev.setVisibility(View.GONE);
            mIVAddDev.setVisibility(View.VISIBLE);

        } else {
            mTVTitle.setText(R.string.TB_Device);
            mAddDevButton.setVisibility(View.VISIBLE);
            mTvAddDev.setVisibility(View.VISIBLE);
            mIVAddDev.setVisibility(View.GONE);
        }
    }

    /**
     * Owns the connection for one refresh: opens it, refreshes, then closes it; the overload below
     * takes an already open DBService so onChanged can reuse its own.
     */
    private void updateStatus() {
        DBService db = new DBService(getActivity());
        updateStatus(db);
        db.close();
    }

    private void updateStatus(DBService db) {
        db.queryDevice(mDeviceList, "select * from tb_device", null); // 查询所有设备
        // Reversed in place, so rows returned as A, B, C are shown as C, B, A.
        Collections.reverse(mDeviceList);
        queryDeviceState(db);
        mDeviceListAdapter.notifyDataSetChanged();
    }

    private void queryDeviceState(DBService db) {
        // Pending states are written to each listed device's _status by _gid and then cleared
        // before updateStatus runs again; clearing first is what ends the recursion, since the
        // nested call finds null and only re-queries.
        if (Variable.devicesState != null) {
            for (HashMap<String, Object> device : mDeviceList) {
                db.executeSQL("update tb_device set _status=? where _gid=?",
                        new Object[]{Variable.getDevicesState(String.valueOf(device.get("_gid"))), device.get("_gid")});
            }
            Variable.devicesState = null;
            updateStatus(db);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onChanged(String gid, int status) {
        // Writes one device's status by gid, refreshes the list through the shared overload and
        // closes the connection; changeDisplayOnDevice is not called here, so the title count and
        // empty-state views change only on the next resume.
        DBService db = new DBService(mContext);
        Log.i(TAG, "gid: " + gid + ", status: " + status);
        db.executeSQL("update tb_device set _status=? where _gid=?", new Object[]{status, gid});
        updateStatus(db);
        db.close();
    }
}
