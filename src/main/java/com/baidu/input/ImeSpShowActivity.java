/*
 * Lists picture-and-name rows for one of two sets, chosen by the "type" extra. Type 1 pairs six
 * diyIcons with the ARRAY_SPDIY_TYPES names; any other type pairs four diy10Icons with
 * ARRAY_SP10DIY_TYPES names starting at index 1. Tapping the close text finishes the activity.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input_heisha.R;

public final class ImeSpShowActivity  extends ImeHomeFinishActivity  {

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    /**
     * Caches the row's image and name views so binding skips repeated lookups.
     */
    static class SpViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        public SpViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.sp_img);
            nameView = (TextView)itemView.findViewById(R.id.sp_name);
        }
    }

    private RecyclerView recyclerView;

    /**
     * Order must match ARRAY_SPDIY_TYPES position for position.
     */
    private int[] diyIcons = new int[]{R.drawable.sp_ms, R.drawable.sp_xh, R.drawable.sp_py, R.drawable.sp_abc, R.drawable.sp_zg, R.drawable.sp_nature};

    private int[] diy10Icons = new int[]{R.drawable.mi_3, R.drawable.mi_2, R.drawable.gushi,  R.drawable.gu_dc};

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sp_show);

        TextView closeTv = (TextView) findViewById(R.id.close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        // A missing extra defaults to type 1.
        int type = intent.getIntExtra("type", 1);
        SpAdapter spAdapter = new SpAdapter(type, getApplicationContext());
        recyclerView.setAdapter(spAdapter);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Row count comes from the icon array, so each name array must cover every row, with one extra
     * entry for the second set.
     */
    class SpAdapter extends RecyclerView.Adapter<SpViewHolder> {

        private Context ctx;

        private int[] iconIds;
        private String[] typeNames;
        private int mType;
        public SpAdapter(int type, Context ctx) {
            mType = type;
            if (type == 1) {
                this.typeNames = getResources().getStringArray(R.array.ARRAY_SPDIY_TYPES);
                this.iconIds = diyIcons;
            }
            else {
                this.typeNames = getResources().getStringArray(R.array.ARRAY_SP10DIY_TYPES);
                this.iconIds = diy10Icons;
            }
            this.ctx = ctx;
        }

        @Override
        public SpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(ctx).inflate(R.layout.sp_img_layout, parent, false);
            return new SpViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(SpViewHolder holder, int position) {
            if (mType == 1) {
                holder.nameView.setText(typeNames[position]);
            }
            else {
                // Shifted by one, so row 0 shows name index 1 and the four icons need at least
                // five names.
                holder.nameView.setText(typeNames[position + 1]);
            }
            holder.imageView.setImageResource(iconIds[position]);
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        // The adapter keeps its own reference to the icon array, so clearing these fields does not
        // affect rows already bound.
        diyIcons = diy10Icons = null;
    }
}
