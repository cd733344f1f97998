/*
 * Shows bundled photo thumbnails in a grid or list, opens a content activity at the tapped
 * position, and offers a long-press menu to set a photo as wallpaper or to share it. A tap flows
 * from PhotoViewHolder.onClick through the IntCallback into onResult. Context menu items carry the
 * adapter position as their item id and are handled in onContextItemSelected. Setting a wallpaper
 * needs WRITE_EXTERNAL_STORAGE first, so the chosen index is kept in pendingPhotoIndex until
 * onRequestPermissionsResult can continue. The photo is then either copied to public storage and
 * handed to a "set as" chooser, or streamed straight to WallpaperManager, with wallpaperPending
 * and a broadcast receiver reporting success.
 */
package com.mivorio.dev680484.app696229;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery111911 extends MivorioActivity implements IntCallback {

	/**
	 * Computed once when the class loads and read by both the activity and the static view holder;
	 * it controls whether the wallpaper menu entry is offered and whether wallpaper requests do
	 * anything.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.disallowsWallpaper();

	/**
	 * Together with wallpaperEnabled this decides whether view holders register a context menu
	 * listener at all; if both are false, long-press shows nothing.
	 */
	private static boolean shareEnabled = true;

	/**
	 * Shared by every instance of this activity; isFeatureEnabled asks it with the key "none".
	 */
	private static ActivityHelper featureHelper = new ActivityHelper();


	/**
	 * Gets the list of classes for the content activities related to the
	 * source activity.
	 *
	 * @return - Array of strings containing class names of the related
	 *           content activities.
	 */
	@Override
	public final String[] getContentClassNames() {
		Resources resources = getResources();
		// Returns the class names in the order they appear in the string-array resource.
		return resources.getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Provides the display name of the current activity.
	 *
	 * @return - String containing the display name of the current
	 *           activity.
	 */
	@Override
	protected final String getActivityName() {
		return "Photo Index";
	}

	/**
	 * Provides the title of the current activity.
	 *
	 * @return - String containing the title of the current activity.
	 */
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery111911_activity_title);
	}

	@Override
	protected final boolean isFeatureEnabled() {
		return featureHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// onCreate also calls AdBanner.load with the same layout, so the banner can be requested
		// from both places.
		AdBanner.load(this, findViewById(R.id.contentAdLayout));
	}



	@Override
	protected final boolean isAdsDisabled() {
		// Always false, so ads stay enabled for this screen.
		return false;
	}

	PhotoAdapter adapter;

	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int photoIndex = item.getItemId();

		// Entries added by the view holder use the adapter position as their item id.
		// RecyclerView.NO_POSITION means no photo is attached, so the item goes to the base
		// class.
		if (photoIndex == RecyclerView.NO_POSITION)
			return super.onContextItemSelected(item);

		// Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 is wallpaper and 3
		// is share. Group 2 is accepted and does nothing, and any other group is passed to the
		// base class.
		switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						// Both values are stored before the permission check so the dialog
						// listener and onRequestPermissionsResult can resume with the same photo;
						// for example, long-pressing position 4 leaves pendingPhotoIndex at 4
						// until the grant arrives.
						pendingRequestCode = 2;
						pendingPhotoIndex = photoIndex;

						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When the system asks for a rationale, the permission is only
							// requested after the user presses OK in the dialog; Cancel leaves the
							// permission ungranted and nothing further happens.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										if (i == DialogInterface.BUTTON_POSITIVE)
										{
											ActivityCompat.requestPermissions(Gallery111911.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
										}
									}
								};
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create().show();
							} else {
								// Request code 2 routes the answer to the case 2 branch of
								// onRequestPermissionsResult, which then sets the wallpaper.
								ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
							// The item counts as handled here; the wallpaper is set later from the
							// permission callback, not now.
							return true;
						} else {
							setAsWallpaper(pendingPhotoIndex);
						}
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled)
					{
						Intent sendIntent = new Intent(Intent.ACTION_SEND);

						sendIntent.setType("image/jpeg");

						// getPhotoPath returns "" when the array entry is empty, and in that case
						// no chooser is started.
						String filePath = getPhotoPath(photoIndex);
						Intent intent = null;

						if (filePath != "") {
							// The asset path is appended after the provider authority, so the
							// receiving app resolves the photo through that content provider.
							Uri uri = Uri.parse("content://com.mivorio.dev680484.app696229.provider.FileAssetProvider/" + filePath);

							sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

							intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}

						if (intent != null)
							startActivity(intent);
					}
					break;
				default:
					return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Base initialization

		super.onCreate(savedInstanceState);


		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

		registerReceiver(wallpaperReceiver, filter);

		// -1 marks the index as unset, so StartIndexProvider is only consulted when nothing has
		// assigned photoIndex yet.
		if (photoIndex == -1) {

			photoIndex = StartIndexProvider.getStartIndex(this);

		}

		setupActivity();

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {

			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Tile width starts as a third of the shorter screen side. The column count is the
			// width divided by that, rounded up, and the tile width is then recomputed to fill the
			// width. For 1080x1920 this gives a tile of 360 and 3 columns; for 1920x1080, 1920/360
			// is 5.33, so 6 columns of 320.
			tileWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			columnCount = display.getWidth() / tileWidth;

			// Rounds the integer division up whenever it left a remainder.
			if (columnCount < display.getWidth() / (double) tileWidth) columnCount++;

			// Integer division can leave a few pixels unused; for example, a width of 1000 with 3
			// columns gives tiles of 333.
			tileWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// layoutMode is initialized to GRID at its declaration, so the grid manager with
			// columnCount spans is the path taken unless that value changes.
			switch (layoutMode) {

				case LayoutMode.LIST:
					layoutManager = new LinearLayoutManager(this);
					break;

				case LayoutMode.GRID:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// The adapter gets the tile width computed above and this activity as its IntCallback,
			// which is how thumbnail taps reach onResult.
			adapter = new PhotoAdapter(this, tileWidth, this);

			// Spacing is only added in grid mode; the list layout gets no decoration.
			if (layoutMode == LayoutMode.GRID)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

			recyclerView.setAdapter(adapter);

		}

		AdBanner.load(this, findViewById(R.id.contentAdLayout));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode){
			case 2:
				// An empty results array, as from a cancelled request, or a denial leaves the
				// wallpaper unset; only a grant of the first permission continues with the stored
				// index.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPhotoIndex);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Launch selected content activity when a thumbnail image is clicked.
	 *
	 * @param position - Position of the item that was clicked.
	 */
	@Override
	public final void onResult(int position) {

		try {
			// The content activity is looked up by name at runtime; if the class cannot be found,
			// the exception is swallowed and the tap does nothing.
			Class contentActivityClass = Class.forName("com.mivorio.dev680484.app696229.Gallery111911_Content");

			Intent intent = new Intent(this, contentActivityClass);
			// With CLEAR_TOP, if the content activity is already in the task, the activities above
			// it are closed and it receives this intent instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The clicked position is passed under the key "index_position", unchanged, including
			// RecyclerView.NO_POSITION if the holder had no position.
			intent.putExtra("index_position", position);

			Android.launch(this, intent);
		}
		catch (ClassNotFoundException ex) {
		}
	}

	/**
	 * Binds one entry per name in the thumbnail array. Because it is a static class, it reaches
	 * the activity only through the IntCallback given to its constructor.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {


		/**
		 * Hold views for a grid image element. Participates in responding
		 * to click events.
		 */
		public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			/**
			 * Stays null when the inflated layout has no thumbnail view; every use checks for
			 * that.
			 */
			ImageView thumbnail = null;

			private IntCallback listener;


			/**
			 * Every holder's thumbnail is forced to a square of tileWidth on each side, so grid
			 * cells match the column width computed in onCreate.
			 */
			public PhotoViewHolder(View itemView, int tileWidth, IntCallback listener) {
				super(itemView);

				this.listener = listener;

				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, tileWidth));
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {

					// getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
					// changed; it is passed to the callback as is.
					int position = this.getAdapterPosition();

					listener.onResult(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes each menu item's id; onContextItemSelected sends
				// NO_POSITION to the base class.
				int photoIndex = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Group 1 is the wallpaper action in onContextItemSelected, and group 3 below
					// is share.
					menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled)
					menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);

			}

		}

		private final LayoutInflater inflater;

		private int tileWidth;
		/**
		 * Thumbnail names come from this array, while getPhotoPath reads a different array for the
		 * full photo at the same position.
		 */
		int thumbnailResId = R.array.Gallery111911_photo_index_files;
		String[] photoFiles;

		private AdController imageCache = null;
		Resources resources;

		private IntCallback listener;

		public PhotoAdapter(Context context, int tileWidth, IntCallback listener)
		{
			inflater = LayoutInflater.from(context);

			imageCache = AdController.getInstance(context);

			resources = context.getResources();
			photoFiles = resources.getStringArray(thumbnailResId);

			this.tileWidth = tileWidth;

			this.listener = listener;
		}

		@Override
		public final int getItemCount() {

			// The item count follows the thumbnail array, so getPhotoPath's array must have at
			// least as many entries or long-press actions fail with an index error.
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

			if (holder == null) return;

			if (holder.thumbnail != null) {

				String resourcePath = "Gallery111911/gallery_0/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, resourcePath);

				// The path is stored as the view's tag before the cache lookup. On a cache hit the
				// drawable is set at once and the tag is cleared. On a miss the tag keeps the path
				// and the view is left for the ImageLoadCallback built with the same view and
				// path.
				holder.thumbnail.setTag(resourcePath);

				BitmapDrawable drawable = imageCache.get(resourcePath, callback);

				if (drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView adds the item view itself.
			View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(itemView, tileWidth, listener);
		}

	}


	/**
	 * pendingPhotoIndex is written by the context menu handler and read by the permission
	 * callback. wallpaperPending is set just before a direct WallpaperManager write and cleared on
	 * failure or by the receiver.
	 */
	int photoIndex = -1;
	int pendingRequestCode;
	private int pendingPhotoIndex;
	private int lastIndex = -1;
	private boolean wallpaperPending = false;

	/**
	 * Reports success when a wallpaper change started by this activity is broadcast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			// Only changes started by this activity set the flag, so wallpaper changes made
			// elsewhere produce no toast.
			if (wallpaperPending)
			{
				Toast.makeText(
					context,
					R.string.wallpaper_set_successfully,
					Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	/**
	 * One instance, used for both registerReceiver and unregisterReceiver so the two calls refer
	 * to the same object.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Copies the full photo at the index into a subfolder of the public Pictures directory and
	 * returns its file URI, or null when the array entry is empty. With wallpaper true, the name
	 * becomes "wallpaper" and keeps the original extension, so sunset.png is saved as
	 * wallpaper.png, or as wallpaper1.png if that already exists.
	 */
	private Uri saveAssetToPictures(int photoIndex, boolean wallpaper)
	{
		String photoPath = getPhotoPath(photoIndex);

		if (photoPath != "")
		{
			Uri assetPathUri = Uri.parse(photoPath);

			if (assetPathUri != null)
			{
				String fileName = assetPathUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));

				if (wallpaper)
				{
					if (fileName == null || "".equals(fileName))
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else
				{
					if (fileName == null || "".equals(fileName))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}

				File destinationFolder;

				// The public Pictures directory API exists from Froyo on; older versions build the
				// same path from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Islamic Quotes");
				}
				else
				{
					destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Islamic Quotes");
				}

				if (!destinationFolder.exists())
				{
					destinationFolder.mkdirs();
				}

				String destinationPath = destinationFolder.getAbsolutePath();

				if (destinationPath != null)
					destinationPath = uniqueFileUri(destinationPath, fileName, extension);

				Uri uri = null;

				if (destinationPath != null)
				{
					uri = Uri.parse(destinationPath);
				}

				File destinationFile = null;

				if (uri != null)
				{
					destinationFile = new File(uri.getPath());
				}

				if (destinationFile != null)
				{
					try {
						// openFd only works on assets stored uncompressed; on a compressed asset
						// it throws an IOException, which is caught below.
						copyAsset(getResources().getAssets().openFd(photoPath), destinationFile);

						// Asks the media scanner to index the new file so that gallery apps and
						// the media store can see it.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(mediaScannerIntent);
					} catch (IOException e) {

						e.printStackTrace ();
					}
				}

				// Returned whether or not the copy succeeded.
				return uri;

			}
		}

		return null;
	}

	/**
	 * Attempts to retrieve the media store URI for the specified file, and if unsuccessful
	 * inserts the file into the media store.
	 *
	 * @param context - Context that will retrieve the media store URI for the file.
	 * @param file - File for which information should be retrieved.
	 * @return - URI for the indicated file if available in the media store, otherwise the
	 * 			 URI of a newly inserted entry, or null if the file does not exist.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file)
	{

		String fileFullPath = file.getAbsolutePath();

		ContentResolver contentResolver = context.getContentResolver();

		// Looks up the image by its absolute path in the DATA column and reads only the _ID.
		Cursor cursor = contentResolver.query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[]{MediaStore.Images.Media._ID},
			MediaStore.Images.Media.DATA+"=? ",
			new String[]{fileFullPath}, null);

		Uri mediaUri = null;

		if (cursor != null && cursor.moveToFirst()) {

			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

			// An existing row with id 57 gives the images content URI with "/57" appended.
			mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (file.exists()) {

			// A new row is inserted only when no row matched and the file exists on disk;
			// otherwise the result stays null.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, fileFullPath);

			mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		if (cursor != null)
			cursor.close();

		return mediaUri;
	}

	/**
	 * Builds a file URI inside the given folder whose name does not collide with an
	 * existing file, appending a counter to the name when needed.
	 */
	private static String uniqueFileUri(String filePath, String fileNameWithoutExtension, String extension)
	{
		// The counter is pre-incremented, so the first alternative name has suffix 1. If
		// wallpaper.jpg and wallpaper1.jpg both exist, the loop ends at wallpaper2.jpg.
		String potentialName = fileNameWithoutExtension + extension;

		File folder = new File(filePath);
		File outputFile = new File(folder, potentialName);

		int counter = 0;

		while (outputFile.exists())
		{
			potentialName = fileNameWithoutExtension + ++counter + extension;
			outputFile = new File(folder, potentialName);
		}

		return "file://" + filePath + File.separator + potentialName;
	}

	private static void copyAsset(AssetFileDescriptor assetFile, File destinationFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));

			// Copies in 8192-byte chunks until read returns -1, writing only the len bytes
			// actually read.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			// The exception is logged and rethrown so the caller's catch in saveAssetToPictures
			// still sees the failure.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

	}

	private String getPhotoPath(int photoIndex)
	{
		String resourcePath = "Gallery111911/gallery_0/";

		Resources resources = getResources();
		String[] stringArray = resources.getStringArray(R.array.Gallery111911_photo_files);

		String fileName;

		// photoIndex must lie within the photo_files array; an empty entry yields "", which every
		// caller treats as "no photo". The entry "b.jpg" gives Gallery111911/gallery_0/b.jpg.
		if (!"".equals(stringArray[photoIndex]))
		{
			fileName = stringArray[photoIndex];
		}
		else
		{
			return "";
		}

		resourcePath += fileName;

		return resourcePath;
	}

	private void setAsWallpaper(int wallpaperIndex)
	{
		if (wallpaperEnabled) {
			// The direct WallpaperManager write is used only below Gingerbread when
			// WallpaperHelper reports no chooser support; all other cases go through the "set as"
			// chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {

				String resourcePath = getPhotoPath(wallpaperIndex);

				if (resourcePath != "") {

					try {
						// Set before setStream so that the WALLPAPER_CHANGED broadcast this
						// triggers finds the flag and shows the success toast.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(resourcePath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

						wallpaperManager.setStream(inputStream);
						inputStream.close();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			} else {
				openSetAsChooser(wallpaperIndex);
			}
		}
	}

	private void openSetAsChooser(int wallpaperIndex)
	{
		if (wallpaperEnabled)
		{
			String resourcePath = getPhotoPath(wallpaperIndex);

			if (resourcePath != "")
			{
				// The file is first copied to public storage and registered in the media store,
				// because the chooser gets a media store URI rather than an asset path.
				Uri assetUri = saveAssetToPictures(wallpaperIndex, wallpaperEnabled);

				File tempFile = new File(assetUri.getPath());

				Uri wallpaperUri = findOrInsertMediaUri(this, tempFile);

				if (wallpaperUri != null)
				{
					Intent editIntent = new Intent(Intent.ACTION_ATTACH_DATA);

					editIntent.setDataAndType(wallpaperUri, "image/*");
					editIntent.putExtra("mimeType", "image/*");
					// The grant flags let the chosen app read and write the media store entry
					// without holding storage permissions of its own.
					editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(editIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser's target start in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						// When no app handles ACTION_ATTACH_DATA, the wallpaper dialog from
						// WallpaperHelper is shown if it can open; otherwise the asset is streamed
						// directly to WallpaperManager, as in setAsWallpaper.
						if (WallpaperHelper.canOpen())
						{
							WallpaperHelper.showWallpaperDialog(this);
						}
						else
						{
						try {
							if (resourcePath != "") {

								wallpaperPending = true;
								InputStream inputStream = getResources().getAssets().open(resourcePath);
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

								wallpaperManager.setStream(inputStream);
								inputStream.close();
							}
						}
						catch(NullPointerException e2){}
						catch (IOException e2)
						{
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Integer constants compared against layoutMode in onCreate to choose the layout manager.
	 */
	static final  class LayoutMode {
		public static final int LIST = 0;
		public static final int GRID = 1;
	}

	/**
	 * tileWidth and columnCount are computed in onCreate from the display size before the adapter
	 * is created; both stay 0 if the recycler view is missing.
	 */
	private int tileWidth = 0;
	private int columnCount = 0;
	private int layoutMode = LayoutMode.GRID;
}
