/*
 * Binds wallpaper entries from a JSONArray to card rows and saves a full-size image to external
 * storage when a row's download button is pressed. onBindViewHolder stores each row's JSON object
 * as the button's tag; the click handler reads "imageuri2" from it, strips the server thumbnail
 * folder prefix and builds the download URL. DownloadImages shows a progress dialog and streams
 * the file on a background thread, writing under a temporary name and renaming it at the end. The
 * context, URLs, dialog and byte count are static, so each new adapter or download overwrites the
 * previous values.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelia.venus.instrumentalmelodies.util.Utilities;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperAdapter extends
		RecyclerView.Adapter<WallpaperAdapter.ViewHolder>
{
	public static String imgName;
	JSONArray data;
	CardView imagecard;
	private LayoutInflater inflater;

	/**
	 * Set by the constructor, so the most recently created adapter's context is used for images,
	 * toasts and dialogs.
	 */
	public static Context context;
	/**
	 * strImageUrl is set by the click handler and read by the download thread to open the
	 * connection.
	 */
	public static String strImageUrl, strUrl, destinationDirName;
	String url;
	ImageView wallpaperImage;
	ImageButton download_wallpaper;

	/**
	 * Sent as arg1 on failure, but the handler ignores message contents and always schedules the
	 * dialog to close.
	 */
	public static int ERROR_MESSEGE = 1;
	OkHttpDownloader downloader;
	static InputStream localInputStream;
	public static ProgressDialog progressDialog;
	static int downloadedSize = 0;

	public WallpaperAdapter(Context context, JSONArray data)
	{
		WallpaperAdapter.context = context;
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.wallpaper_adapternew, parent, false);

		MyViewHolder holder = new MyViewHolder(v);

		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// The views of the holder being bound, not of the latest one created.
		wallpaperImage = (ImageView) holder.itemView.findViewById(R.id.wallpaper_image);
		download_wallpaper = (ImageButton) holder.itemView.findViewById(R.id.download_wallpaper);
		try
		{
			// The tag is reset on every bind, so a click uses the entry currently shown in that
			// row.
			JSONObject jsonObject = data.getJSONObject(position);
			download_wallpaper.setTag(jsonObject);
			url = jsonObject.getString("imageuri2");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (position < data.length())
		{

			Log.i("@URL", url);
			// For example, an imageuri2 of
			// "/var/www/venus/content/wallpaper/InstrumentalMelodies/thumbnail/a.jpg" becomes
			// Constants.wallpaperUrl + "a.jpg".
			url = url.replace(
					"/var/www/venus/content/wallpaper/InstrumentalMelodies/thumbnail/",
					"");
			url = Constants.wallpaperUrl + url;

			// Shows the launcher icon until Picasso finishes loading the thumbnail.
			Picasso.with(context).load(url)
					.placeholder(R.drawable.ic_launcher).into(wallpaperImage);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getItemCount()
	{
		return data == null ? 0 : data.length();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each position gets its own view type, so a holder is reused only for the same position.
		return position;

	}

	/**
	 * The constructor points the adapter's view fields at this row and listens for download button
	 * clicks.
	 */
	public class MyViewHolder extends ViewHolder implements
			View.OnClickListener
	{
		public MyViewHolder(View itemView)
		{
			super(itemView);
			wallpaperImage = (ImageView) itemView
					.findViewById(R.id.wallpaper_image);
			download_wallpaper = (ImageButton) itemView
					.findViewById(R.id.download_wallpaper);
			imagecard = (CardView) itemView.findViewById(R.id.cardViewImage);

			download_wallpaper.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.download_wallpaper:
				JSONObject tag = (JSONObject) v.getTag();
				try
				{
					// The same prefix is stripped, so "…/thumbnail/a.jpg" becomes
					// Constants.strBaseUrl1 + "InstrumentalMelodies/a.jpg".
					strImageUrl = tag.getString("imageuri2");
					strImageUrl = strImageUrl
							.replace(
									"/var/www/venus/content/wallpaper/InstrumentalMelodies/thumbnail/",
									"");
					strImageUrl = Constants.strBaseUrl1 + "InstrumentalMelodies/"
							+ strImageUrl;

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Offline, only a toast is shown and nothing is downloaded.
				if (!Utilities.isNetworkAvailable(context))
				{
					Toast.makeText(context,
							"Network is not available. Cannot Download.",
							Toast.LENGTH_LONG).show();
				}

				else
					DownloadImages(strImageUrl);
				break;
			default:
				break;
			}

		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View v)
		{
			super(v);
		}
	}

	/**
	 * Posts the dismissal two seconds later on the calling thread's looper. Here that is the main
	 * thread, because it is called from the handler's handleMessage.
	 */
	private void WaitToCloseProgDia()
	{
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (progressDialog.isShowing() && progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}, 2000);

	}

	/**
	 * Downloads the URL in strImageUrl into the app's external directory on a worker thread, with
	 * progress from 0 to 100. Cancel dismisses the dialog, and the read loop treats a hidden dialog
	 * as a stop.
	 */
	public void DownloadImages(String strFileUrl)
	{
		// Not cancelable, so back or an outside tap cannot hide the dialog; only the Cancel button
		// can, and the read loop treats a hidden dialog as a stop.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Downloading image...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		progressDialog.show();

		// Created on the main thread inside the click handler, so handleMessage runs there for
		// both the success and the error messages.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				WaitToCloseProgDia();
			}
		};

		final Thread thread = new Thread(new Runnable()
		{
			public void run()
			{

				boolean isProcessbreak = false;
				// The folder is named after Constants.appName on external storage; a failed mkdirs
				// is only logged.
				destinationDirName = Environment
						.getExternalStorageDirectory() + "/"+Constants.appName;
				File direct = new File(destinationDirName);
				if (!direct.exists())
				{
					if (!direct.mkdirs())
					{
						Log.d("DSAI",
								"failed to create Kaatru Veliyidai Movie Songs  directory"
										+ destinationDirName);
					}
				}
				strUrl = strFileUrl;
				Constants.DownloadTitle = strUrl;
				try
				{
					imgName = URLEncoder.encode(strUrl, "utf-8");
				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				imgName = imgName.replace("+", "%20");
				strUrl = imgName;

				// The file name follows the last encoded slash ("%2F").
				strUrl = strUrl.substring(strUrl.lastIndexOf("%2F") + 3,
						strUrl.indexOf(".jpg") + 4);
				// The "dwnld" suffix marks a partial file; on success, replacing "jpgdwnld" with
				// "jpg" gives the final name.
				String destinationFile = destinationDirName + "/" + strUrl
						+ "dwnld";
				File f = new File(destinationFile);
				strUrl = Constants.strBaseUrl1 + "InstrumentalMelodies/"
						+ strUrl;

				try
				{
					URL url = new URL(strImageUrl);
					HttpURLConnection localConn = (HttpURLConnection) url
							.openConnection();
					localConn.connect();

					localConn.getResponseCode();
					localInputStream = localConn.getInputStream();
					// Used as the 100% mark for progress and as the size at which reading stops.
					int totalSize = localConn.getContentLength();
					// progress is counted per download
					downloadedSize = 0;

					// The stream is read in chunks of up to 50000 bytes.
					byte[] buffer = new byte[50000];
					int bufferLength = 0;

					BufferedInputStream localBufferedInputStream = new BufferedInputStream(
							localInputStream);

					BufferedOutputStream fileOutPutStream = null;

					try
					{
						fileOutPutStream = new BufferedOutputStream(
								new FileOutputStream(f));
					} catch (Exception e)
					{
						fileOutPutStream.close();
						e.printStackTrace();
						Message message = new Message();
						message.arg1 = ERROR_MESSEGE;
						handler.sendMessage(message);
					}

					while ((bufferLength = localBufferedInputStream
							.read(buffer)) != -1)
					{

						if (f.length() == totalSize)
						{
							break;
						}
						if (progressDialog.isShowing())
						{
							fileOutPutStream.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
							// For example, with totalSize 200000 and 150000 bytes written,
							// progress is 150000*100/200000 = 75.
							progressDialog.setProgress(downloadedSize * 100
									/ totalSize);
						}

						else
						{
							isProcessbreak = true;
							break;
						}

					}

					fileOutPutStream.close();
					localBufferedInputStream.close();
					localInputStream.close();
					localConn.disconnect();
					if (!isProcessbreak)
					{
						File oldfile = new File(destinationFile);
						String build = destinationFile.replace("jpgdwnld",
								"jpg");
						File newFile = new File(build);
						File file = new File(build + "swp");
						// If a file with the final name exists, it is moved aside to a "swp" name
						// before the download takes that name.
						if (newFile.exists())
						{
							newFile.renameTo(file);
							oldfile.renameTo(newFile);
							// Passes the final path and the current time to
							// CommonMethods.saveMediaEntry.
							CommonMethods.saveMediaEntry(build,
									"Kaatru Veliyidai Movie Songs ",
									"Kaatru Veliyidai Movie Songs ",
									"Non",
									Calendar.getInstance().getTimeInMillis(),
									context);
							file.renameTo(newFile);
						}
						else
						{
							oldfile.renameTo(newFile);
							CommonMethods.saveMediaEntry(build,
									"Kaatru Veliyidai Movie Songs ",
									"Kaatru Veliyidai Movie Songs ",
									"Non",
									Calendar.getInstance().getTimeInMillis(),
									context);
						}
					}
					else
						new File(destinationFile).delete();

					if (!isProcessbreak)
					{
						// Only a completed download sends a message; the dialog then closes two
						// seconds later. A cancelled dialog is already dismissed.
						handler.sendEmptyMessage(0);
					}
				}
				catch (Exception e)
				{
					// Any failure while connecting, reading or renaming closes the dialog without
					// a message.
					progressDialog.dismiss();

				}
			}
		});

		thread.start();
	}

}
