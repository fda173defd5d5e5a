/*
 * Shows one GridItem full screen inside the image pager, with pinch zoom for photos and a play
 * icon for videos. newInstance stores the item in the arguments and onCreate reads it back.
 * onActivityCreated asks NativeImageLoader for the bitmap, drawing it at once if returned and
 * otherwise when the loader calls back. Tapping the play icon starts PlayVideoActvity with the
 * item's path and the pager's indicator text.
 */
package com.selrivel.philipswelcomeeye.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.activity.PlayVideoActvity;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.selrivel.philipswelcomeeye.utils.NativeImageLoader;
import com.selrivel.philipswelcomeeye.utils.Utils;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
	private GridItem item;
	private ImageView mImageView;
    View mView;
	/**
	 * Item type, where 1 marks a video and 0 a photo, as displayImage reads it.
	 */
	private int type;
	private ImageView mIcon;
	private PhotoViewAttacher mAttacher;

	/**
	 * Create a new instance of ImageDetailFragment, providing the item as an
	 * argument.
	 */
	public static ImageDetailFragment newInstance(GridItem item) {
		ImageDetailFragment f = new ImageDetailFragment();

		// Supply the item as an argument.
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's item from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The arguments are expected to carry the item, since its type is read right away.
		 item = getArguments() != null ? (GridItem) getArguments().getSerializable("item") : null;
		 type = item.getType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_detail_fragment, container,
				false);
		 mIcon = (ImageView) mView.findViewById(R.id.iv_video_bg);
		mImageView = (ImageView) mView.findViewById(R.id.image);

		mIcon.setOnClickListener(this);
		
		// This attacher is replaced in displayImage once a bitmap is shown.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader may return a bitmap directly, which is drawn at once; otherwise the callback
		// draws it later if the view still exists.
		Bitmap bitmap = NativeImageLoader.getInstance(getActivity().getApplicationContext()).loadNativeImage(item.getType(), item.getPath(), null, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null && mImageView != null) {
					displayImage(bitmap,mImageView);					
				}
			}
		});
		if(bitmap!=null){
			displayImage(bitmap,mImageView);		

		}
		
	}
	
	public void displayImage(Bitmap bitmap,ImageView imageView) {
	Utils.setImageBitmap(imageView, bitmap, false);
    // Videos show the play icon over the frame; photos hide it.
    if(type ==1){//video
    	mIcon.setVisibility(View.VISIBLE);
    	mIcon.setOnClickListener(this);
    } 
	else if(type ==0){//photo
		mIcon.setVisibility(View.GONE);
	}
	// A fresh attacher binds zoom to the new bitmap; for videos it is cleaned up right away.
	mAttacher = new PhotoViewAttacher(mImageView);
	mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
	if(type==1){
		mAttacher.cleanup();
	}
}



	@Override
	public void onClick(View v) {
		if(v==mIcon){
			// Passes the path as a Uri and copies the pager's indicator text, read from the host
			// activity, as num for the player.
			Uri uri = Uri.parse(item.getPath()) ;
			Intent intent = new Intent(getActivity(), PlayVideoActvity.class);
			intent.putExtra("uri", uri);
			TextView indicator = (TextView) getActivity().findViewById(R.id.indicator);
			String indicatorText = indicator.getText().toString();
			intent.putExtra("num", indicatorText);
			startActivity(intent);
		}
	}

}
