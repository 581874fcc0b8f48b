/*
 * Date picker dialog for a birth date held as epoch millis in selectedId. The constructor picks
 * the start date, and onCreate shows it with today as the latest selectable day. The right button
 * reports the picked day to the listener before closing.
 */
package com.oblatix.sports.social.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.EditUserInfoActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AgeSettingDialog extends SelectDialogBase{

	
	private DatePicker datePicker;

    private EditUserInfoActivity.UserInfoItem  item;
    
	public AgeSettingDialog(Context context, EditUserInfoActivity.UserInfoItem item, OnSelectListener listener, long selectedId) 
	{
		super(context, listener, R.string.select_age);
		this.item = item;
		// Any value below Util.epoch1900Millis, such as 0 for an unset date, is replaced by
		// Util.epoch1990Millis.
		if (selectedId >= Util.epoch1900Millis) 
		{
		    this.selectedId = selectedId;
		 }
		 else
		 {
		     this.selectedId = Util.epoch1990Millis;
		 }
	
	}


	@Override
	public void initContentView() 
	{
		setContentView(R.layout.age_setting);
	}

	@Override
	public void onLeftClick() 
	{
		 dismiss();
	}

	@Override
	public void onRightClick() 
	{
    	if(listener != null){
            int year = datePicker.getYear();
            int monthOfYear = datePicker.getMonth();
            int dayOfMonth = datePicker.getDayOfMonth();

            //不能大于当前日期
            GregorianCalendar currentCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
            // The picked day is built at midnight, so today or any past day is kept and only a
            // later day is replaced by the current moment.
            currentCalendar = currentCalendar.compareTo(today) < 0 ? currentCalendar : today;
            selectedId = currentCalendar.getTimeInMillis();
            
            listener.onSelect(selectedId, selectedValue);
        }
        dismiss();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		
	    final Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(selectedId);      	
	    
	    // onCreate runs after the constructor, so selectedId already holds the start date here.
	    datePicker.setMaxDate(System.currentTimeMillis());			
	    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
	}

}
