/*
 * Lists lectures with a picture, name, teacher and date, and sets each row's listen and download
 * buttons from the lecture's status and download state. Each bind asks DataHelper for a stored
 * record with the same sid to tell whether a download was begun or finished. A download click
 * stores the lecture, deletes any file at its path, starts a DownloadUtil thread and sends message
 * 0 to the host LectureActivity's mHandler. The listeners cast mContext, so the host must be a
 * BasicActivity, and a LectureActivity for downloads.
 */
package com.drasanix.widget;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivan.LectureActivity;
import com.solrivan.LectureListenActivity;
import com.solrivan.R;
import com.solrivan.basic.BasicActivity;
import com.solrivan.client.DataClient;
import com.solrivan.model.Lecture;
import com.solrivan.model.db.DataHelper;
import com.solrivan.utils.DownloadUtil;

import java.io.File;
import java.util.List;

/**
 * mList is public, and getCount and getView read it on every call.
 */
public class LectureAdapter extends BaseAdapter {
	private Context mContext;
	public List<Lecture> mList;

	public LectureAdapter(Context mContext, List<Lecture> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.widget_lecture_listitem, null);
			ViewHolder holder = new ViewHolder();
			holder.headImageView = (ImageView) convertView
					.findViewById(R.id.head);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.teacherTextView = (TextView) convertView
					.findViewById(R.id.teacher);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.time);
			holder.topImageView = (ImageView) convertView
					.findViewById(R.id.btn_top);
			holder.bottomImageView = (ImageView) convertView
					.findViewById(R.id.btn_bottom1);
			holder.bottomView = convertView.findViewById(R.id.btn_bottom2);
			holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
			holder.download_text = (TextView) convertView.findViewById(R.id.download_text);
			convertView.setTag(holder);
		}

		// Both are final so the listeners below can capture them; each bind gives a recycled row
		// new listeners tied to the current lecture.
		final Lecture lecture = mList.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		DataClient.displayImage(lecture.getPicture(), holder.headImageView);
		holder.nameTextView.setText(lecture.getName());
		holder.teacherTextView.setText("专家：" + lecture.getTeacher());
		holder.timeTextView.setText("时间：" + lecture.getDate());

		boolean hasdownload = false;
		Lecture tmpLecture = DataHelper.getLecture(lecture.getSid());
		if (tmpLecture != null) {
			hasdownload = true;
		}

		// Reset first, because a recycled row may still carry the disabled icon of a previous
		// lecture.
		holder.bottomImageView.setEnabled(true);
		holder.bottomImageView.setImageResource(R.drawable.btn_download);
		// Status "0" shows only the top button, "1" shows both, and "2" shows a disabled bottom
		// button with another image; any other value keeps the recycled row's visibility.
		if ("0".equals(lecture.getStatus())) {
			holder.bottomImageView.setVisibility(View.INVISIBLE);
			holder.topImageView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		} else if ("1".equals(lecture.getStatus())) {
			holder.topImageView.setVisibility(View.VISIBLE);
			holder.bottomImageView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		} else if ("2".equals(lecture.getStatus())) {
			holder.topImageView.setVisibility(View.INVISIBLE);
			holder.bottomImageView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
			holder.bottomImageView.setImageResource(R.drawable.btn_jjks);
			holder.bottomImageView.setEnabled(false);
		}
		
		// A stored record overrides the status image: 100 or more shows the downloaded label and
		// anything lower the in-progress label, disabled either way.
		if (hasdownload) {
			if (tmpLecture.getPercent() >= 100 ) {
				holder.bottomImageView.setImageResource(R.drawable.laber_download);
			} else {
				holder.bottomImageView.setImageResource(R.drawable.laber_bg);//正在下载
			}
			holder.bottomImageView.setEnabled(false);
		}

		// Hands the lecture to the next screen through the parent activity's intent, then pushes
		// LectureListenActivity.
		holder.topImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BasicActivity) mContext).getParent().getIntent()
						.putExtra("lecture", lecture);
				((BasicActivity) mContext)
						.pushActivity(LectureListenActivity.class);
			}
		});

		holder.bottomImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switched to in-progress and disabled at once, so a second tap cannot start
				// another download.
				holder.bottomImageView.setImageResource(R.drawable.laber_bg);//正在下载
				holder.bottomImageView.setEnabled(false);
				DataHelper.addLecture(lecture);
				//查找sdcard是否已经有该文件,删除
				File path = Environment.getExternalStorageDirectory();
				// File.delete simply returns false when nothing exists at this path under external
				// storage.
				File file = new File(path, "/drasanix/download/"+lecture.getPath());
				file.delete();
				DownloadUtil.createDownloadThread(lecture);
				((LectureActivity)mContext).mHandler.sendEmptyMessage(0);
			}
		});

		// The item's own download flag is applied last: complete rows show the downloaded label;
		// incomplete ones swap the button for the progress bar and text, so 42 shows as "42%".
		if (lecture.isDownload()) {
			if (lecture.getPercent() >= 100 ) {
				holder.bottomImageView.setImageResource(R.drawable.laber_download);
				holder.bottomImageView.setEnabled(false);
				holder.bottomView.setVisibility(View.GONE);
			} else  {
				holder.bottomView.setVisibility(View.VISIBLE);
				holder.bottomImageView.setVisibility(View.GONE);
				holder.download_progress.setProgress(lecture.getPercent());
				holder.download_text.setText(String.valueOf(lecture.getPercent()) + "%");
				DownloadUtil.createDownloadThread(lecture);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView headImageView;
		TextView nameTextView;
		TextView teacherTextView;
		TextView timeTextView;
		ImageView topImageView;
		ImageView bottomImageView;
		View bottomView;
		ProgressBar download_progress;
		TextView download_text;
	}

}
