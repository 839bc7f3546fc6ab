/*
 * Hosts two tabs that switch between two child fragments shown in one FrameLayout. When its view
 * is created it inflates the layout, gives both tab TextViews one shared click listener, and shows
 * allFragment. Each click restyles the chosen tab, then, in a single transaction, hides the other
 * child and shows or adds the chosen one. Both child instances are created once with this fragment
 * and reused, so switching only toggles visibility rather than recreating them.
 */
package com.BravoZa.tuimao.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

public class MissionFragment extends Fragment {
    View view;
    TextView all_mission, my_mission;
    FrameLayout layout;
    int type = 1;
    /**
     * Each child instance lives as long as this fragment, so later transactions refer to the same
     * objects.
     */
    AllFragment allFragment = new AllFragment();
    MyFragment myFragment = new MyFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_mission_fragment, container, false);

        all_mission = (TextView) view.findViewById(R.id.all_mission);
        my_mission = (TextView) view.findViewById(R.id.my_mission);
        layout = (FrameLayout) view.findViewById(R.id.layout);
        my_mission.setOnClickListener(click);

        all_mission.setOnClickListener(click);
        // Initial state matches the all_mission tab; replace drops any fragments already in
        // R.id.layout before adding allFragment.
        FragmentTransaction ftranhp = getFragmentManager().beginTransaction();
        if (!myFragment.isHidden()) {
            ftranhp.hide(myFragment);
        }

        if (allFragment.isAdded()) {
            ftranhp.show(allFragment);

        } else {
            ftranhp.replace(R.id.layout, allFragment).show(allFragment);
        }
        ftranhp.commit();
        return view;
    }

    /**
     * Both tabs share this listener, which picks the branch by view id; any other id commits an
     * empty transaction.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ftranhp = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.all_mission:
                    all_mission.setBackgroundResource(R.drawable.select_miss);
                    my_mission.setBackgroundDrawable(null);
                    all_mission.setTextColor(Color.parseColor("#eb8249"));
                    my_mission.setTextColor(Color.parseColor("#ffffff"));
                    // Hide is only requested when the other child is still visible.
                    if (!myFragment.isHidden()) {
                        ftranhp.hide(myFragment);
                    }
                    if (allFragment.isAdded()) {
                        ftranhp.show(allFragment);
                    } else {
                        // Add happens only on the first visit to a child; later visits just show
                        // it again.
                        ftranhp.add(R.id.layout, allFragment).show(
                                allFragment);
                    }
                    break;
                case R.id.my_mission:
                    my_mission.setBackgroundResource(R.drawable.select_miss);
                    all_mission.setBackgroundDrawable(null);
                    my_mission.setTextColor(Color.parseColor("#eb8249"));
                    all_mission.setTextColor(Color.parseColor("#ffffff"));
                    if (!allFragment.isHidden()) {
                        ftranhp.hide(allFragment);
                    }

                    if (myFragment.isAdded()) {
                        ftranhp.show(myFragment);
                    } else {
                        ftranhp.add(R.id.layout, myFragment).show(
                                myFragment);
                    }
                    break;


            }
            // Commit applies the hide and show together, after onClick returns.
            ftranhp.commit();
        }
    };
}
