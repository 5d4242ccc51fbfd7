package ctrip.android.view.h5.debug;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import ctrip.android.view.h5.url.H5URL;
import ctrip.business.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the installed hybrid packages: a folder opens, a file shows its size; back goes up to
 * the parent folder until the packages root.
 */
public class FileBrowser extends ListActivity {
    private File root;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new File(H5URL.getHybridWebappAbsolutePath());
        show(root);
    }

    private void show(File dir) {
        current = dir;
        setTitle(dir.getAbsolutePath());
        File[] files = dir.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        setListAdapter(new FileListAdapter(this, R.layout.common_file_list_item, list));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = (File) l.getItemAtPosition(position);
        if (file.isDirectory()) {
            show(file);
        } else {
            Toast.makeText(this, file.getName() + " " + FileListAdapter.convertStorage(file.length()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
