/*
 * Shows a list of SignRequest rows in a RecyclerView, filling owner, subject and date text and
 * loading each row's icon in the background. onCreateViewHolder inflates item_notif into a
 * ViewHolder, and onBindViewHolder hands the request at that position to ViewHolder.setData.
 * setData then starts an ImageLoadTask that fetches the image URL, decodes the base64 part of the
 * response and sets the bitmap on the row's icon. The list and the click listener belong to the
 * adapter and are read by every holder; setData on the adapter swaps the list and redraws, and row
 * clicks reach ItemClickListener with the request at the clicked position.
 */
package ir.co.quaberex.dastine.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.co.quaberex.dastine.R;
import ir.co.quaberex.dastine.model.SignRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
  /**
   * Read by onBindViewHolder, getItemCount and row clicks; it may be null, which getItemCount
   * treats as zero rows.
   */
  private List<SignRequest> mData;
  private LayoutInflater mInflater;
  private ItemClickListener mClickListener;

  // data is passed into the constructor
  public NotificationAdapter(Context context, List<SignRequest> data) {
    this.mInflater = LayoutInflater.from(context);
    this.mData = data;
  }

  // inflates the row layout from xml when needed
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.item_notif, parent, false);
    return new ViewHolder(view);
  }

  // binds the data to the views in each row
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    SignRequest notif = mData.get(position);
    holder.setData(notif);

  }

  // total number of rows
  @Override
  public int getItemCount() {
    if (mData == null) return 0;
    return mData.size();
  }


  /**
   * Keeps the given list itself and redraws every row, since notifyDataSetChanged carries no
   * per-item change information.
   */
  public void setData(List<SignRequest> data) {
    this.mData = data;
    notifyDataSetChanged();
  }

  // stores and recycles views as they are scrolled off screen
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView tvUrl;
    TextView tvOwner, tvSubject, tvTime;
    ImageView imgNotifIcon;
    SignRequest notificationDbHelper;
    ImageLoadTask imageLoadTask;

    ViewHolder(View itemView) {
      super(itemView);
      tvOwner = itemView.findViewById(R.id.tv_owner);
      tvSubject = itemView.findViewById(R.id.tv_subject);
      imgNotifIcon = itemView.findViewById(R.id.iv_main);
      tvTime = itemView.findViewById(R.id.tv_time);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // getAdapterPosition returns NO_POSITION while a row is being removed or the data is being
      // refreshed, so the check below skips clicks that map to no item.
      int position = getAdapterPosition();
      if (mClickListener != null && position != RecyclerView.NO_POSITION)
        mClickListener.onItemClick(view, position, mData.get(position));
    }

    public void setData(SignRequest notif) {
      notificationDbHelper = notif;
      tvOwner.setText(notificationDbHelper.getOwner());
      tvSubject.setText(notificationDbHelper.getSubject());
      tvTime.setText(notificationDbHelper.getDate());
      // A recycled holder may still have a load running for the request it showed before;
      // cancelling it keeps that older image off this row, because a cancelled AsyncTask does not
      // call onPostExecute.
      if (imageLoadTask != null)
        imageLoadTask.cancel(true);
      // A new task is made on each bind because an AsyncTask can be executed only once.
      imageLoadTask = new ImageLoadTask(notificationDbHelper.getImageUrl(), imgNotifIcon);
      imageLoadTask.execute();
    }

    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
      private String url;
      private ImageView imageView;

      public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
      }

      @Override
      protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        BufferedReader br = null;
        try {
          URL urlConnection = new URL(url);
          connection = (HttpURLConnection) urlConnection
              .openConnection();
          connection.setDoInput(true);
          connection.connect();
          InputStream input = connection.getInputStream();

          InputStreamReader myInputStreamReader = new InputStreamReader(input);

          br = new BufferedReader(myInputStreamReader);
            StringBuffer sb = new StringBuffer();
            String inputLine = "";
            while ((inputLine = br.readLine()) != null)
                sb.append(inputLine);
          String logMessage = "Image: " + sb.toString();
            // Lines are joined without their line breaks, so a payload split over several lines
            // becomes one continuous string; if "base64," is absent, lastIndexOf gives -1 and the
            // cut below starts at index 6 of the whole body.
            String result = sb.toString();
             // the response is a data URI; keep only the part after "base64,"
             String base64Image = result.substring(result.lastIndexOf("base64,") + "base64,".length());

              // Flag 0 is Base64.DEFAULT; text that is not valid base64 throws
              // IllegalArgumentException, which the catch below turns into a null result.
              byte[] decodedBytes = Base64.decode(base64Image, 0);
          // decodeByteArray returns null when the bytes are not an image format it can read, which
          // also leaves the icon unchanged.
          Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

          return myBitmap;
        } catch (Exception e) {
          // Any failure here (bad URL, network error, an error status thrown from getInputStream,
          // bad base64) is printed and the task yields null.
          e.printStackTrace();
          return null;
        } finally {
          // The reader and the connection are released whether decoding worked or not; a failed
          // close is ignored so it cannot replace the returned result.
          if (br != null) {
            try {
              br.close();
            } catch (IOException ignored) {
            }
          }
          if (connection != null)
            connection.disconnect();
        }
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap leaves whatever image the row already showed.
        if (bitmap != null)
          imgNotifIcon.setImageBitmap(bitmap);
      }
    }
  }

  // allows clicks events to be caught
  public void setClickListener(ItemClickListener itemClickListener) {
    // One listener serves the whole adapter; while it is null, clicks are not reported.
    this.mClickListener = itemClickListener;
  }

  // callback for clicks on a row
  public interface ItemClickListener {
    void onItemClick(View view, int position, SignRequest model);
  }
}
