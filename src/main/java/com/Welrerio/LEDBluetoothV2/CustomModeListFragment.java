/*
 * Lists the saved custom modes from ModeStorage and routes the adapter's delete, edit, apply and
 * share actions. Edit and add open CustomEditModeActivity with this fragment's own argument
 * bundle, with "modeUniID" set or removed. Apply packs up to sixteen step colours and a scaled
 * speed into a command sent to the devices. Share packs the same data into a string, uploads it on
 * a background task and offers the returned id in a send intent. The list is rebuilt on each
 * resume, so changes made in the editor show on return.
 */
package com.Welrerio.LEDBluetoothV2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.Common.AppLog;
import com.Welrerio.LEDBluetoothV2.Data.LightMode;
import com.Welrerio.LEDBluetoothV2.Data.ModeStep;
import com.Welrerio.LEDBluetoothV2.Data.ModeStorage;
import com.Welrerio.LEDBluetoothV2.adapter.ModeListAdapter;
import com.Welrerio.LEDBluetoothV2.share.ModeShareClient;
import com.Welrerio.LEDBluetoothV2.share.ShareResult;

import java.util.ArrayList;

import smb.util.ByteUtils;

public class CustomModeListFragment extends BaseFragment {
    String[] deviceUniIds;
    int deviceType;

    ModeListAdapter modeAdapter;
    ArrayList<LightMode> modes;

    ListView modeListView;
    Button addButton;
    TextView emptyView;
    /**
     * Lets the AsyncTask callbacks reach this fragment for isAdded and getActivity.
     */
    CustomModeListFragment self=this;

    /**
     * Writes the mode id into the fragment's own arguments bundle, which changes that bundle in
     * place, and passes it on as extras.
     */
    private void openModeEditor(LightMode mode){
        Intent intent=new Intent(getActivity(),CustomEditModeActivity.class);
        Bundle bundle= getArguments();
        bundle.putString("modeUniID",mode.getUniId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Rebuilds the list and adapter from storage each time, so edits saved in the editor appear.
     */
    private void loadModes(){
        modes= ModeStorage.loadCustomModes(getActivity());
        modeAdapter=new ModeListAdapter(getActivity(),deviceType);
        modeAdapter.setListener(new ModeListAdapter.ModeListListener(){
            @Override
            public void onDelete(LightMode mode) {
                deleteMode(mode);
            }
            @Override
            public void onEdit(LightMode mode) {
                openModeEditor(mode);
            }
            @Override
            public void onApply(LightMode mode) {
                applyMode(mode);
            }
            @Override
            public void onShare(LightMode mode) {
                shareMode(mode);
            }
        });
        modeAdapter.setModes(modes);
        modeListView.setAdapter(modeAdapter);
    }
    
    private void addNewMode(){
        Intent intent=new Intent(getActivity(),CustomEditModeActivity.class);
        Bundle bundle= getArguments();
        // Clears any id left by an earlier edit so it is not passed to the editor for a new mode.
        bundle.remove("modeUniID");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    private Intent createShareIntent(String url){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share from app");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        return intent;
    }

    private void bindViews(View view) {
        modeListView=(ListView)view.findViewById(R.id.fragment_custom_modelist_lstView);
        addButton=(Button)view.findViewById(R.id.fragment_custom_modelist_btnAdd);
        emptyView=(TextView)view.findViewById(R.id.fragment_custom_modelist_tvempty);

        modeListView.setEmptyView(emptyView);
        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens that mode for editing.
                LightMode mode=modeAdapter.getMode(position);
                openModeEditor(mode);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewMode();
            }
        });
    }

    private void deleteMode(LightMode mode){
        // Deletes from storage first, then from the in-memory list, then refreshes the view.
        ModeStorage.deleteCustomMode(getActivity(),mode.getUniId());
        modes.remove(mode);
        modeAdapter.notifyDataSetChanged();
    }

    private void applyMode(LightMode mode){
        // Steps are numbered from 1, so colors[i] comes from step i+1. A missing step leaves its
        // slot at 0.
        int colors[]=new int[16];
        for(int i=0;i<colors.length;i++){
            ModeStep step=mode.getStep(i+1);
            if(step==null) continue;
            colors[i]=step.getColor();
        }

        // Scale the speed percentage to the device range 0..30
        int speed=Math.round(mode.getSpeed()/100f*30);
        
        byte[] cmd= CommandBuilder.buildCustomMode(colors, speed,mode.getForm());

        BluetoothSender.getInstance().sendModeData(deviceUniIds, cmd);
    }

    private void shareMode(LightMode mode){
        int colors[]=new int[16];
        for(int i=0;i<colors.length;i++){
            ModeStep step=mode.getStep(i+1);
            if(step==null) continue;
            colors[i]=step.getColor();
        }

        // Sharing passes the unscaled speed, unlike applyMode.
        byte[] cmd= CommandBuilder.buildCustomModeShare(colors,mode.getSpeed(),mode.getForm());
        String dataStr= ByteUtils.bytesToString(cmd);
        // Despite its name, importMode uploads the encoded mode.
        importMode(dataStr, mode.getName());

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View view = mInflater.inflate(R.layout.fragment_custom_modelist, null);
        if (getArguments() != null) {
            ArrayList<String> deviceList = getArguments().getStringArrayList("DeviceUniIDs");
            deviceUniIds=new String[deviceList.size()];
            deviceUniIds=deviceList.toArray(deviceUniIds);
            deviceType = getArguments().getInt("DeviceType");
        }

        bindViews(view);

        return  view;
	}

    @Override
	public void onResume() {
        // Reloads before super.onResume so each return from the editor shows the saved list.
        loadModes();
		super.onResume();
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    public void importMode(final String code, final String name)
    {
        // Loading is shown before the task starts and hidden in onPostExecute whatever the
        // outcome, unless the screen has been closed by then.
        getLedActivity().showLoading((String)self.getActivity().getText(R.string.txt_Loading));
        
        new AsyncTask<Void,Void,ShareResult<String>>()
        {
            @Override
            protected ShareResult<String> doInBackground(Void... voids) {
                try {
                    // Runs off the main thread. Any exception becomes a ShareResult holding its
                    // message, so onPostExecute always receives a result.
                    return ModeShareClient.upload(code,name);
                } catch (Exception e) {
                    return new ShareResult<String>(e.getLocalizedMessage());
                }
            }
            @Override
            protected void onPostExecute(final ShareResult<String> result)
            {
                // A screen closed while the upload ran has no activity to show the result in.
                if (!self.isAdded()) return;
                getLedActivity().hideLoading();
                if (result.getStatus()==ShareResult.OK)
                {
                    // On success the data is the id, which is appended to the share link.
                    String magicModeId = result.getData();
                    startActivity(createShareIntent("Http://faqs.example/webble/a/"+ magicModeId+" Click here to import this custom mode to your app."));
                }else {
                    // Any status other than OK shows the no-network message.
                    getLedActivity().showMessage((String) self.getActivity().getText(R.string.str_share_notNetWork_note), (String) self.getActivity().getText(R.string.str_share_notNetWork));
                    AppLog.error("SetSelectedRemote error");
                }
            }
        }.execute();
    }
}
