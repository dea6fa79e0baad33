/*
 * Checks the lecture list, its detail screen and downloads against the stub server. The list saves
 * its first page through DataClient under "lectures" and loads further pages from its footer. It
 * reloads on a long pull but not a short one, and falls back to the saved list when the server is
 * down. Downloads write files under drasanix/download/ and appear in the downloaded tab. The last
 * test feeds a download from its own local socket, to watch the row at 50% and to check that
 * redrawing the list does not start the download again.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivan.client.DataClient;
import com.solrivan.model.Lecture;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J11 list, J12 detail, J14 download. */
public class LectureTest extends AppTestCase {

	@Test
	public void listShowsSavedListLoadsPagesAndRefreshesOnPull() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_jiangzuo);
		ListView list = (ListView) screen(tabs).findViewById(R.id.listview_left);
		View footer = footer(list);
		await(() -> items(list) == 10 && shown(footer));
		// The first page is also written to storage, which the offline check below relies on.
		assertEquals(10, DataClient.readList(RuntimeEnvironment.getApplication(), "lectures").size());

		footer.performClick();
		await(() -> items(list) == 12);
		assertFalse(shown(footer));
		// lecture skips the header, so index 10 is the eleventh lecture.
		assertEquals("11", lecture(list, 10).getSid());

		// A 60 pixel pull is too short to refresh: the header spinner stays hidden and all twelve
		// rows remain.
		drag(list, 60);
		assertTrue(!shown(list.findViewById(R.id.head_progressBar)) && items(list) == 12);
		drag(list, 600);
		await(() -> items(list) == 10);
		assertTrue(shown(footer));

		serverDown(true);
		try {
			footer.performClick();
			// When the footer's load fails, the footer becomes clickable again and the list keeps
			// its ten rows.
			await(() -> footer.isClickable());
			assertTrue(shown(footer) && items(list) == 10);
			click(screen(tabs), R.id.btn_left);
			click(screen(tabs), R.id.btn_jiangzuo);
			ListView cached = (ListView) screen(tabs).findViewById(R.id.listview_left);
			await(() -> !shown(cached.findViewById(R.id.head_progressBar)));
			assertEquals(10, items(cached));
			// Reopening the lecture screen offline shows the saved first page.
			assertEquals("1", lecture(cached, 0).getSid());
		} finally {
			serverDown(false);
		}
	}

	@Test
	public void detailShowsTheLectureExpandsAndRefusesOneNotStarted() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_jiangzuo);
		ListView list = (ListView) screen(tabs).findViewById(R.id.listview_left);
		await(() -> items(list) == 10);
		tap(list, 1);
		LectureDetailActivity detail = (LectureDetailActivity) screen(tabs);
		assertEquals("志愿填报的基本原则", text(detail, R.id.lecture_title));
		assertEquals("专家：王建国", text(detail, R.id.lecture_author));
		assertEquals("2013-05-10", text(detail, R.id.lecture_time));
		assertEquals("19:00", text(detail, R.id.lecture_playtime));
		TextView content = (TextView) detail.findViewById(R.id.lecture_content);
		assertTrue(content.getText().toString().startsWith("从分数、位次"));
		assertEquals(3, content.getMaxLines());
		click(detail, R.id.lecture_content_more);
		assertEquals(30, content.getMaxLines());
		click(detail, R.id.lecture_content_more);
		assertEquals(3, content.getMaxLines());

		click(detail, R.id.btn_left);
		// Position 8 is a lecture that has not started; pressing listen shows a dialog and stays
		// on the detail screen.
		tap(list, 8);
		LectureDetailActivity notStarted = (LectureDetailActivity) screen(tabs);
		click(notStarted, R.id.listen);
		assertEquals("该讲座未开始", dialogMessage());
		assertEquals(notStarted, screen(tabs));

		// A detail screen pushed without a lecture ignores the listen button.
		notStarted.pushActivity(LectureDetailActivity.class);
		LectureDetailActivity withoutLecture = (LectureDetailActivity) screen(tabs);
		click(withoutLecture, R.id.listen);
		assertEquals(withoutLecture, screen(tabs));
	}

	@Test
	public void downloadWritesTheAudioAndTheDownloadedListShowsIt() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_jiangzuo);
		LectureActivity lectures = (LectureActivity) screen(tabs);
		ListView list = (ListView) lectures.findViewById(R.id.listview_left);
		await(() -> items(list) == 10);
		list.setSelection(3);
		idle();
		View download = row(list, 3).findViewById(R.id.btn_bottom1);
		assertTrue(shown(download) && download.isEnabled());
		download.performClick();
		// The download is done once the button is visible again with the downloaded icon; after
		// that it stays disabled.
		await(() -> shown(row(list, 3).findViewById(R.id.btn_bottom1)) && resource(row(list, 3)) == R.drawable.laber_download);
		assertFalse(row(list, 3).findViewById(R.id.btn_bottom1).isEnabled());
		File file = new File(Environment.getExternalStorageDirectory(), "drasanix/download/3.mp3");
		assertEquals(65469, file.length());

		click(lectures, R.id.rb_right);
		ListView downloaded = (ListView) lectures.findViewById(R.id.listview_right);
		assertTrue(shown(downloaded));
		assertEquals(1, downloaded.getCount());
		assertEquals("3", ((Lecture) downloaded.getItemAtPosition(0)).getSid());
		assertEquals(R.drawable.laber_download, resource(downloaded.getChildAt(0)));
	}

	@Test
	public void downloadShowsProgressAndRedrawsStartNoSecondDownload() throws Exception {
		saveLogin("1", "student");
		// Listens on loopback with a backlog of 5. The 10 s timeout makes accept fail instead of
		// hanging if no download connects.
		try (ServerSocket audio = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			audio.setSoTimeout(10000);
			Lecture saved = new Lecture();
			saved.setSid("3");
			saved.setStatus("1");
			saved.setAddress("http://127.0.0.1:" + audio.getLocalPort() + "/3.mp3");
			// With only this lecture saved and the stub offline, the list shows just this lecture,
			// whose address points at the local socket.
			DataClient.writeList(RuntimeEnvironment.getApplication(), Arrays.asList(saved), "lectures");
			serverDown(true);
			MainTabActivity tabs = launch();
			click(screen(tabs), R.id.btn_jiangzuo);
			ListView list = (ListView) screen(tabs).findViewById(R.id.listview_left);
			await(() -> !shown(list.findViewById(R.id.head_progressBar)));
			row(list, 1).findViewById(R.id.btn_bottom1).performClick();
			idle();
			// Acts as the audio server by hand: it sends the headers, then 500 of the declared
			// 1000 bytes, so the row should show 50%.
			try (Socket first = audio.accept()) {
				OutputStream out = first.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
				out.write(new byte[500]);
				out.flush();
				await(() -> shown(row(list, 1).findViewById(R.id.download_progress))
						&& "50%".equals(((TextView) row(list, 1).findViewById(R.id.download_text)).getText().toString()));
				assertEquals(50, ((ProgressBar) row(list, 1).findViewById(R.id.download_progress)).getProgress());
				// Redraws every row mid-download; the row's button must not start a second
				// request.
				list.invalidateViews();
				idle();
				out.write(new byte[500]);
			}
			await(() -> resource(row(list, 1)) == R.drawable.laber_download);
			audio.setSoTimeout(300);
			// No second connection arrives within 300 ms after completion, so the redraw did not
			// restart the download.
			assertThrows(SocketTimeoutException.class, audio::accept);
		} finally {
			serverDown(false);
		}
	}

	static int resource(View row) {
		// Gives the drawable resource shown by the row's download button.
		return shadowOf(((ImageView) row.findViewById(R.id.btn_bottom1)).getDrawable()).getCreatedFromResId();
	}

	static Lecture lecture(ListView list, int index) {
		// Skips the list's header views, so index 0 is the first lecture.
		return (Lecture) list.getItemAtPosition(index + list.getHeaderViewsCount());
	}
}
