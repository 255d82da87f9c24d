/*
 * Lets the user walk the external storage from its root and returns the absolute path of the pick
 * under EXTRA_FOLDER_FOR_SAVE with RESULT_OK. The list shows the current folder's entries, tapping
 * a folder or the parent entry moves there, tapping a file returns it, and the button returns the
 * folder being shown. The shown folder is kept in the instance state so it survives recreation.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.my.mail.R;

import org.holoeverywhere.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Returns a folder (or, unless EXTRA_ONLY_FOLDER, a file) of the external storage chosen by the user. */
public class FileBrowserActivity extends Activity {

    public static final String EXTRA_ONLY_FOLDER = "extra_only_folder";
    public static final String EXTRA_FOLDER_FOR_SAVE = "EXT_FOLDER_FOR_SAVE";
    private static final String STATE_FOLDER = "folder";
    /**
     * File.listFiles never returns . or .., so this name cannot clash with a real entry.
     */
    private static final String PARENT = "..";

    private final File root = Environment.getExternalStorageDirectory();
    private File folder;
    private boolean onlyFolder;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onlyFolder = getIntent().getBooleanExtra(EXTRA_ONLY_FOLDER, false);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // The parent entry resolves to the parent directory; any other name is a child of
                // the shown folder.
                File chosen = PARENT.equals(name) ? folder.getParentFile() : new File(folder, name);
                // Anything that is not a directory now, including a file removed meanwhile, is
                // returned as the choice.
                if (chosen.isDirectory()) {
                    show(chosen);
                } else {
                    finishWith(chosen);
                }
            }
        });
        Button choose = new Button(this);
        choose.setText(R.string.dlg_browser_choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(folder);
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take all space the button leaves.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(choose);
        setContentView(content);
        String saved = savedInstanceState == null ? null : savedInstanceState.getString(STATE_FOLDER);
        show(saved == null ? root : new File(saved));
    }

    private void show(File dir) {
        folder = dir;
        setTitle(dir.getAbsolutePath());
        List<String> names = new ArrayList<String>();
        // listFiles gives null for an unreadable folder, which then shows as empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() || !onlyFolder) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // Added after sorting so .. stays first; it is left out at the root and at a folder with
        // no parent.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            names.add(0, PARENT);
        }
        adapter.clear();
        adapter.addAll(names);
    }

    private void finishWith(File chosen) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FOLDER_FOR_SAVE, chosen.getAbsolutePath()));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // folder is set by show during onCreate, so it is non-null here.
        outState.putString(STATE_FOLDER, folder.getAbsolutePath());
    }
}
