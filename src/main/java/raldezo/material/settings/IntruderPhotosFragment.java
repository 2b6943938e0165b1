package raldezo.material.settings;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raldezo.common.intruder.IntruderCapture;
import raldezo.material.R;
import raldezo.utils.ToastUtils;

/**
 * Lists the captured intruder photos of the save folder (a file path or a SAF tree URI), newest
 * first; a tap opens the photo in a viewer.
 */
public final class IntruderPhotosFragment extends Fragment implements AdapterView.OnItemClickListener {

    static List<Uri> listPhotos(Context context, String savePath) {
        final List<Uri> photos = new ArrayList<>();
        if (savePath == null) return photos;
        if (savePath.startsWith("/")) {
            final File[] files = new File(savePath).listFiles();
            if (files != null)
                for (File f : files)
                    if (f.isFile() && f.getName().toLowerCase().endsWith(".jpg")) photos.add(Uri.fromFile(f));
        } else {
            final DocumentFile dir = DocumentFile.fromTreeUri(context, Uri.parse(savePath));
            if (dir != null && dir.canRead())
                for (DocumentFile f : dir.listFiles())
                    if (f.isFile() && f.getName() != null && f.getName().toLowerCase().endsWith(".jpg")) photos.add(f.getUri());
        }
        Collections.sort(photos);
        Collections.reverse(photos);
        return photos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pref, container, false);
        UiUtils.setupToolbar(this, view, getString(R.string.itd_photos));
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        final Context context = getActivity();
        list.setAdapter(new ArrayAdapter<Uri>(context, 0, listPhotos(context, IntruderCapture.getSavePath(context))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(decode(parent.getContext(), getItem(position)));
                return image;
            }
        });
        list.setOnItemClickListener(this);
        return view;
    }

    private static Bitmap decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Uri uri = (Uri) parent.getItemAtPosition(position);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(getActivity(), "No app found to view photos.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }
}
