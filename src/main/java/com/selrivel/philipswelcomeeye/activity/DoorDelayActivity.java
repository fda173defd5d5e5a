/*
 * Lets the user pick a door delay on a MySeekbar and stores it for one device. The gid comes from
 * the intent's "gid" extra. Save reads the static MySeekbar.seekBarEntity, writes its step and
 * position into the tb_device row whose _gid matches, and then finishes.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.widget.MySeekbar;

public class DoorDelayActivity extends Activity{
	
	private ImageView ivBack;
	private ImageView ivSave;
	/**
	 * These fields are static, so they outlive this instance, and each new DoorDelayActivity
	 * overwrites them.
	 */
	public static TextView tvDelayTime;
	private MySeekbar seekbar;
	public static String mGid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 接收mGid
		 */
		mGid = getIntent().getStringExtra("gid");
		
		BellApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_door_delay);
		initView();
		setListener();
	}
	
	private void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String delay_time;
				int position;
				// With no seekbar entity, the delay is saved as "0" and the position as 0, so the
				// row is reset rather than left unchanged.
				if(MySeekbar.seekBarEntity==null){
					delay_time = "0";
					position=0;

					DBService service = new DBService(DoorDelayActivity.this);
					// The two updates run separately on the same row, and a gid that matches no
					// row changes nothing.
					service.executeSQL("update tb_device set _delay_time=? where _gid=?", new Object[] { delay_time, mGid });
					service.executeSQL("update tb_device set _seekbar_position=? where _gid=?", new Object[] { position, mGid });

				}else{
					delay_time = MySeekbar.seekBarEntity.getStep();
					position = MySeekbar.seekBarEntity.getPosition();

					DBService service = new DBService(DoorDelayActivity.this);
					service.executeSQL("update tb_device set _delay_time=? where _gid=?", new Object[] { delay_time, mGid });
					service.executeSQL("update tb_device set _seekbar_position=? where _gid=?", new Object[] { position, mGid });

				}

				// Both branches end with the same fixed English toast and then finish.
				Toast.makeText(DoorDelayActivity.this,"Save successfully",Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back_door_delay);
		ivSave = (ImageView) findViewById(R.id.iv_save_door_delay);
		seekbar = (MySeekbar)findViewById(R.id.seekbar_cloud_step);
		tvDelayTime = (TextView)findViewById(R.id.tv_delay_time);
		
	}
}
