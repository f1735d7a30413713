/*
 * Shows a two-column grid with one cell for each activity class named in a string-array resource.
 * Each cell shows that activity's manifest label, or its short class name when the package manager
 * does not know it, and a tap on the cell starts that activity.
 */
package com.ixlerel.dev478698.app693130;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Activity 000, the home screen: a grid of the app's audio player screens; a tap opens one.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        // Each entry is a class name, and the cell count is the array length.
        recycler.setAdapter(new ScreenAdapter(getResources().getStringArray(R.array.home_screen_classes)));
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell, parent, false);
            // The empty anonymous subclass is there because RecyclerView.ViewHolder is abstract;
            // the rows need no fields of their own.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // ComponentName with a Context resolves the class inside this app's package, and it is
            // final so that the click listener can capture it.
            final ComponentName screen = new ComponentName(HomeActivity.this, classNames[position]);
            // The root view of the home_cell layout must be a TextView, or this cast throws.
            TextView title = (TextView) holder.itemView;
            try {
                title.setText(getPackageManager().getActivityInfo(screen, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // This fallback keeps an unknown class in the grid; a tap on it may still fail to
                // start anything.
                title.setText(screen.getShortClassName());
            }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is explicit, so it opens exactly the bound screen.
                    startActivity(new Intent().setComponent(screen));
                }
            });
        }
    }
}
