/*
 * Lets the user pick a group member to mention. It flattens RNIMChat.groupMembers, a map from
 * index letter to member lists, into one list ordered A to Z then '#', and shows it in a
 * sticky-header list with a letter side bar. Each row map holds the letter, the BTUserInfo under
 * "info" and the letter's index under "headerId". Tapping a row passes that member's UserInfo to
 * RongMentionManager and closes the screen. Touching the side bar shows the letter in an overlay
 * and jumps to that letter's first row.
 */
package com.lantevex.www.rnimchat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lantevex.www.rnapputils.SideBar;
import com.lantevex.www.rnimchat.BTUserInfo;
import com.lantevex.www.rnimchat.R;
import com.lantevex.www.rnimchat.RNIMChat;
import com.lantevex.www.rnimchat.ui.StickyListAdapter;

import io.rong.imkit.mention.RongMentionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MentionedMemberActivity extends Activity {

    /**
     * Section keys in display order; members stored under any other key are never listed. The side
     * bar's letterPosition is used directly as an index into this array and into locationHeader.
     */
    public String[] letters = new String[]{"A", "B", "C", "D",
                                            "E", "F", "G", "H",
                                            "I", "J", "K", "L",
                                            "M", "N", "O", "P",
                                            "Q", "R", "S", "T",
                                            "U", "V", "W", "X",
                                            "Y", "Z", "#"};

    /**
     * For each letter, the memberList index of that letter's first member, or -1 when the letter
     * has none; filled in onCreate in step with letters.
     */
    int[] locationHeader;

    TextView indexShowView;
    StickyListHeadersListView listView;
    SideBar sideBar;
    List<Map<String, Object>> memberList;
    /**
     * Index of the last row added to memberList; it starts at -1 so the first member added gets
     * row 0.
     */
    int itemPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mentioned_groupmembers);

        locationHeader = new int[letters.length];

        indexShowView = (TextView)findViewById(R.id.index_show_view);
        sideBar = (SideBar)findViewById(R.id.index_sidebar);
        listView = (StickyListHeadersListView)findViewById(R.id.memtion_groupmembers);

        memberList = new ArrayList<Map<String, Object>>();

        // Example: if A holds two members, B none and C one, rows 0 and 1 are A and row 2 is C, so
        // locationHeader starts 0, -1, 2.
        for (int i = 0; i < letters.length; ++i) {
            int letterlocation = -1;

            if (RNIMChat.groupMembers.containsKey(letters[i])) {
                List<BTUserInfo> list = RNIMChat.groupMembers.get(letters[i]);
                for (int j = 0; j < list.size(); ++j) {
                    Map<String, Object> member = new HashMap<>();
                    member.put("letter", letters[i]);
                    member.put("info", list.get(j));
                    member.put("headerId", i);
                    memberList.add(member);

                    MentionedMemberActivity.this.itemPosition++;
                    // Only the first member of each letter records its row, which becomes the jump
                    // target for that letter.
                    if (j == 0) {
                        letterlocation = MentionedMemberActivity.this.itemPosition;
                    }
                }
            }
            locationHeader[i] = letterlocation;
        }

        TemplateTitle title = (TemplateTitle)this.findViewById(R.id.mention_title);
        title.setTitleText("选择对谁说");
        title.setBackImgVisibility(View.GONE);
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MentionedMemberActivity.this.finish();
            }
        });

        listView.setAreHeadersSticky(true);
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAdapter(new StickyListAdapter(MentionedMemberActivity.this, memberList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the memberList index, the same list handed to the
                // adapter.
                RongMentionManager.getInstance().mentionMember(((BTUserInfo) memberList.get(position).get("info")).getUserInfo());
                MentionedMemberActivity.this.finish();
            }
        });


        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int letterPosition) {
                indexShowView.setText(MentionedMemberActivity.this.letters[letterPosition]);
                indexShowView.setVisibility(View.VISIBLE);
                indexShowView.invalidate();
                // Letters with no members keep the -1 marker, so the overlay still shows but the
                // list does not scroll.
                if (locationHeader[letterPosition] != -1) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(locationHeader[letterPosition]);
                    listView.onLayoutChildren();
                }
            }
        });

        sideBar.setOnTouchUpletterListener(new SideBar.OnTouchUpLetterListener() {
            @Override
            public void onTouchUpLetterListener() {
                // Finger lifted: hide the letter overlay again.
                indexShowView.setVisibility(View.INVISIBLE);
                indexShowView.invalidate();
            }
        });
    }
}
