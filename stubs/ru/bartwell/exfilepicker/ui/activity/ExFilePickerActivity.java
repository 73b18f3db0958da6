/*
 * Stand-in for the picker screen of ru.bartwell:exfilepicker 2.1, whose own screen is built on
 * the old support library and Glide 3 and cannot run beside AndroidX and Glide 4. The library's
 * ExFilePicker and ExFilePickerResult are used as they are; this screen lists the folder given as
 * START_DIRECTORY, opens a tapped folder, and returns a tapped file as the library's result.
 */
package ru.bartwell.exfilepicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends Activity {
    private ListView list;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        String start = getIntent().getStringExtra("START_DIRECTORY");
        show(new File(start == null ? "/" : start));
        list.setOnItemClickListener((parent, view, position, id) -> {
            File picked = new File(folder, (String) parent.getItemAtPosition(position));
            // A tapped folder is always opened and never returned, and only START_DIRECTORY is
            // read, unlike the library's screen, which honours the picker's settings such as
            // choosing folders.
            if (picked.isDirectory()) {
                show(picked);
            } else {
                Intent data = new Intent().putExtra(ExFilePicker.EXTRA_RESULT,
                        new ExFilePickerResult(folder.getAbsolutePath() + File.separator,
                                Collections.singletonList(picked.getName())));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void show(File dir) {
        folder = dir;
        String[] names = dir.list();
        List<String> rows = new ArrayList<>(names == null ? Collections.emptyList() : Arrays.asList(names));
        Collections.sort(rows);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
