/*
 * Full-screen panel for choosing a temperature from 35 to 60 and a two-character name for one of
 * three slots (index 7, 8 or 9) of the current device held by MainLogic. updateView loads the
 * slot's stored temperature and name into the picker and label. The picker's listener keeps
 * selTemp in step with the wheel, and a rename overlay edits the label. On start the choice is
 * written into the device info, saved through DeviceDao, sent over Bluetooth through the service
 * given to setmService and reported through MRequestUtil. The host activity is then asked to hide
 * the view. setIndex has to come before updateView so the right slot is read.
 */
package com.mx.jalrenix.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.R;
import com.mx.jalrenix.ble.BleUtil;
import com.mx.jalrenix.ble.MBluetoothService;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.db.DeviceDao;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.network.MRequestUtil;
import com.mx.jalrenix.numberpicker.NumberPicker;
import com.mx.jalrenix.util.LayoutUtil;
import com.mx.jalrenix.util.StringUtil;

public class MDefineView extends RelativeLayout implements View.OnClickListener {
    /**
     * Slot indexes for setIndex; the chosen one decides which temp/nick pair is read and written,
     * and is sent as a byte in the Bluetooth command and to the operation request.
     */
    public static final int INDEX_D1=7;
    public static final int INDEX_D2=8;
    public static final int INDEX_D3=9;
    private BaseActivity act;
    private NumberPicker picker;
    /**
     * Inclusive picker range; when the view is loaded, a stored temperature outside it is replaced
     * with TEMP_MIN.
     */
    private static final int TEMP_MAX=60;
    private static final int TEMP_MIN=35;
    /**
     * Temperature applied on start; it follows the picker through its change listener and
     * resetView sets it back to 55.
     */
    private int selTemp=55;
    private TextView name;
    private int index=INDEX_D1;
    /**
     * Stays null until setmService is called; while it is null, start still saves the slot locally
     * but sends nothing over Bluetooth or through MRequestUtil.
     */
    private MBluetoothService mService;

    /**
     * Rename overlay; whether it is visible decides if doBack consumes a back press.
     */
    private RelativeLayout rlayout;
    private EditText edit;



    public MDefineView(Context context) {
        super(context);
        // The context must be a BaseActivity or this cast throws; act is used later for toasts,
        // handler messages, the progress dialog and the soft keyboard.
        act=(BaseActivity)context;
        LayoutInflater.from(context).inflate(R.layout.m_define_layout,this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        name=(TextView)this.findViewById(R.id.md_name);
        picker=(NumberPicker)this.findViewById(R.id.md_picker_id);
        rlayout=(RelativeLayout)this.findViewById(R.id.md_rlayout);
        edit=(EditText)this.findViewById(R.id.md_edit);
        rlayout.setOnClickListener(this);

        this.findViewById(R.id.md_start).setOnClickListener(this);
        this.findViewById(R.id.md_cancel).setOnClickListener(this);
        this.findViewById(R.id.md_back_id).setOnClickListener(this);
        this.findViewById(R.id.md_ok_id).setOnClickListener(this);
        this.findViewById(R.id.md_name_layout).setOnClickListener(this);
        // Runs after the lookups above because it configures picker.
        initNumberPicker();
    }

    /**
     * Resets only the temperature; the name label and the index are left unchanged.
     */
    public void resetView(){
        selTemp=55;
        picker.setValue(selTemp);
    }
    public void updateView(){
        name.setText("");

        // The label is cleared first, so with no current device, or an index other than the three
        // slots, it stays empty.
        if(picker!=null&&MainLogic.getIns().getCurDeviceInfo()!=null){
            if(index==INDEX_D1){
                // Example: a temp1 of 48 selects 48 and shows nick1, while a temp1 of 0 or 70
                // moves the picker to 35 and leaves the label empty. selTemp is set next to the
                // picker so the two agree even if setValue does not fire the change listener.
                if(MainLogic.getIns().getCurDeviceInfo().getTemp1()>=TEMP_MIN&&
                        MainLogic.getIns().getCurDeviceInfo().getTemp1()<=TEMP_MAX){
                    selTemp=MainLogic.getIns().getCurDeviceInfo().getTemp1();
                    picker.setValue(MainLogic.getIns().getCurDeviceInfo().getTemp1());
                    name.setText(MainLogic.getIns().getCurDeviceInfo().getNick1());
                }else{
                    picker.setValue(TEMP_MIN);
                    selTemp=TEMP_MIN;
                }
            }else if(index==INDEX_D2){
                if(MainLogic.getIns().getCurDeviceInfo().getTemp2()>=TEMP_MIN&&
                        MainLogic.getIns().getCurDeviceInfo().getTemp2()<=TEMP_MAX){
                    selTemp=MainLogic.getIns().getCurDeviceInfo().getTemp2();
                    picker.setValue(MainLogic.getIns().getCurDeviceInfo().getTemp2());
                    name.setText(MainLogic.getIns().getCurDeviceInfo().getNick2());
                }else{
                    picker.setValue(TEMP_MIN);
                    selTemp=TEMP_MIN;
                }
            }else if(index==INDEX_D3){
                if(MainLogic.getIns().getCurDeviceInfo().getTemp3()>=TEMP_MIN&&
                        MainLogic.getIns().getCurDeviceInfo().getTemp3()<=TEMP_MAX){
                    selTemp=MainLogic.getIns().getCurDeviceInfo().getTemp3();
                    picker.setValue(MainLogic.getIns().getCurDeviceInfo().getTemp3());
                    name.setText(MainLogic.getIns().getCurDeviceInfo().getNick3());
                }else{
                    picker.setValue(TEMP_MIN);
                    selTemp=TEMP_MIN;
                }
            }
        }

    }

    /**
     * Takes effect on the next updateView or start; it does not reload the view by itself.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns false after closing an open rename overlay, so one back press closes only the
     * overlay; returns true when the overlay was already hidden.
     */
    public boolean doBack(){
        boolean flag= true;
         if(rlayout.getVisibility()==VISIBLE){
             rlayout.setVisibility(GONE);
             flag=false;
         }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the overlay with the current name filled in, the cursor at its end and the
            // soft keyboard shown.
            case R.id.md_name_layout:
                edit.setText(name.getText().toString());
                rlayout.setVisibility(VISIBLE);
                edit.setSelection(edit.getText().toString().length());
                edit.requestFocus();
                LayoutUtil.showSoftInputBoard(act,edit);

                break;
            case R.id.md_cancel:
                act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_DEFINE_VIEW,null);
                break;
            // An empty label blocks start and shows a tip, so a slot whose stored temperature was
            // out of range needs a rename first.
            case R.id.md_start:
                if(StringUtil.isStringEmpty(name.getText().toString())){
                    act.toast(R.string.start_tip);
                }else{
                    act.showProgressDialog(null);
                    // With no current device nothing is saved, but setTemp still runs below.
                    if(MainLogic.getIns().getCurDeviceInfo()!=null){
                        if(index==INDEX_D1){
                            MainLogic.getIns().getCurDeviceInfo().setTemp1(selTemp);
                            MainLogic.getIns().getCurDeviceInfo().setNick1(name.getText().toString());
                            DeviceDao.update(MainLogic.getIns().getCurDeviceInfo());
                            DeviceDao.query(MainLogic.getIns().getCurDeviceInfo().getMac());
                        }else if(index==INDEX_D2){
                            MainLogic.getIns().getCurDeviceInfo().setTemp2(selTemp);
                            MainLogic.getIns().getCurDeviceInfo().setNick2(name.getText().toString());
                            DeviceDao.update(MainLogic.getIns().getCurDeviceInfo());
                        }else if(index==INDEX_D3){
                            MainLogic.getIns().getCurDeviceInfo().setTemp3(selTemp);
                            MainLogic.getIns().getCurDeviceInfo().setNick3(name.getText().toString());
                            DeviceDao.update(MainLogic.getIns().getCurDeviceInfo());
                        }
                    }
                    setTemp();
                    act.sendHandlerMessage(MConstants.VIEW_REFRESH.HIDE_DEFINE_VIEW,null);

                }
                break;
            // Closes the overlay and discards the edited text; the label keeps its old value.
            case R.id.md_back_id:
                LayoutUtil.hideSoftInputBoard(act,rlayout);
                rlayout.setVisibility(GONE);
                break;
            case R.id.md_ok_id:
                // Only exactly two characters are accepted: "AB" replaces the label and closes the
                // overlay, while "A" or "ABC" does nothing and leaves the overlay open.
                if(!StringUtil.isStringEmpty(edit.getText().toString())&&edit.getText().toString().length()==2){
                    name.setText(edit.getText().toString());
                    rlayout.setVisibility(GONE);
                    LayoutUtil.hideSoftInputBoard(act,rlayout);
                }
                break;
        }
    }
    private void initNumberPicker() {
        picker.setMaxValue(TEMP_MAX);
        picker.setMinValue(TEMP_MIN);
        picker.setFocusable(false);
        picker.setFocusableInTouchMode(true);

        // One label per value: 60 - 35 + 1 = 26 entries, "35" at position 0 up to "60" at position
        // 25, lined up with the min and max set above.
        String[] arr1=new String[TEMP_MAX-TEMP_MIN+1];
        for(int i=0;i<arr1.length;i++){
            arr1[i]=""+(i+TEMP_MIN);
        }
        picker.setDisplayedValues(arr1);
        picker.setValue(selTemp);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selTemp=newVal;
            }
        });
    }
    private void setTemp(){
        // Both the characteristic from MainLogic and the service must be present; otherwise no
        // command is written and no operation is reported.
        if(MainLogic.getIns().getMyCharacteristic()!=null&&mService!=null){
            // The command is built from the temperature and the slot index, and it is set on the
            // characteristic before the write so that the write carries it.
            byte[] data=BleUtil.setTemp(selTemp, (byte) index);
            MainLogic.getIns().getMyCharacteristic().setValue(data);
            mService.writeCharacteristic(MainLogic.getIns().getMyCharacteristic());
            // Reports the same command as a hex string, with the temperature, slot, current label
            // and the "set_temp" tag.
            MRequestUtil.reqCommitOperation(act,selTemp, index,name.getText().toString(),
                    BleUtil.bytesToHexString(data),"set_temp");
        }
    }

    public void setmService(MBluetoothService mService) {
        this.mService = mService;
    }
}
