/*
 * Manages the invite link of the group whose id arrives as "extra-group-id". onCreate disables
 * every control behind a progress bar, then shows the group's stored link or asks GroupLinkUtils
 * to generate one, enabling the controls on success. Users can send the link as a message to
 * contacts picked in ForwardActivity (request code 23, answered in onActivityResult), copy it,
 * share it or revoke it. Every action reads the link back from linkTextView, so that text view is
 * the shared state that generation and revocation update.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalio.whatsapp.model.realms.Group;
import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.CallConstants;
import com.cydalio.whatsapp.utils.ClipboardUtils;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.GroupLinkUtils;
import com.cydalio.whatsapp.utils.MessageBuilder;
import com.cydalio.whatsapp.utils.MessageSender;
import com.cydalio.whatsapp.views.TextViewDrawableCompat;

import ea.iamon.whatsapp.R;

import java.util.List;

public class ShareGroupLinkActivity extends AppCompatActivity {


    private TextView linkTextView;
    private TextViewDrawableCompat sendViaAppButton, copyLinkButton, shareLinkButton,
    revokeLinkButton;
    private LinearLayout linkLayout;
    private ProgressBar progressBar;

    private Group group;

    /**
     * Besides disabling the buttons and the layout, it calls showLoading(true), which hides the
     * link layout behind the progress bar. When generation fails, the screen stays in this state.
     */
    private void disableControls() {
        shareLinkButton.setEnabled(false);
        sendViaAppButton.setEnabled(false);
        revokeLinkButton.setEnabled(false);
        copyLinkButton.setEnabled(false);
        linkLayout.setEnabled(false);
        showLoading(true);
    }

    private void enableControls() {
        shareLinkButton.setEnabled(true);
        sendViaAppButton.setEnabled(true);
        revokeLinkButton.setEnabled(true);
        copyLinkButton.setEnabled(true);
        linkLayout.setEnabled(true);
        showLoading(false);
    }

    /**
     * Returns the text as formatted by GroupLinkUtils.formatLink, so what is copied, shared or
     * sent is that formatted form, not the raw stored link.
     */
    private String getLinkText() {
        return linkTextView.getText().toString();
    }

    /**
     * Swaps the progress bar and the link layout without touching the enabled state; revocation
     * uses it alone, so the buttons stay enabled while it runs.
     */
    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        linkLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void setLinkText(String link) {
        linkTextView.setText(GroupLinkUtils.formatLink(link));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 23 matches the ForwardActivity launch. Each picked user gets a separately built
        // message with the link text, sent by message id and chat id. The toast is shown once
        // after the loop, even for an empty list.
        if (requestCode == 23 &&
            resultCode == RESULT_OK) {
            List<User> contacts = data.getParcelableArrayListExtra("data");
            String linkText = getLinkText();
            for (User user : contacts) {
                MessageBuilder.Builder builder = new MessageBuilder.Builder(user, 1);
                builder.setContent(linkText);
                final Message message = builder.build();
                MessageSender.sendMessage(this, message.getMessageId(), message.getChatId());
            }
            Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_group_link);

        linkLayout = findViewById(R.id.share_link_layout);
        linkTextView = findViewById(R.id.tv_group_link);
        sendViaAppButton = findViewById(R.id.tv_send_link_via_fireapp);
        copyLinkButton = findViewById(R.id.tv_copy_link);
        shareLinkButton = findViewById(R.id.tv_share_link);
        revokeLinkButton = findViewById(R.id.tv_revoke_link);
        progressBar = findViewById(R.id.progress_bar);
        // Inserts the app name into the "send via" button label.
        String formattedString = String.format(
            getString(R.string.send_link_via_fireapp), getString(R.string.app_name));
        sendViaAppButton.setText(formattedString);
        final String groupId = getIntent().getStringExtra("extra-group-id");
        // If this returns null or a user without a group, the link branch is skipped and the
        // controls stay disabled behind the progress bar.
        final User groupUser = DataManager.getInstance().getUser(groupId);
        disableControls();

        if (groupUser != null && groupUser.getGroup() != null) {
            group = groupUser.getGroup();
            if (group.getGroupLink() != null) {
                enableControls();
                setLinkText(group.getGroupLink());
            } else {
                // Placeholder text while generation runs; onSuccess replaces it with the formatted
                // link.
                linkTextView.setText(R.string.no_link_gnerated);
                // generating link
                GroupLinkUtils.generateLink(groupId, new GroupLinkUtils.GenerateLinkCallback() {
                    @Override
                    public void onFailed() {
                        disableControls();
                    }

                    @Override
                    public void onSuccess(String linkTitle) {
                        enableControls();
                        setLinkText(linkTitle);
                    }
                });
            }
        }

        sendViaAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ShareGroupLinkActivity.this, ForwardActivity.class);
                startActivityForResult(intent, 23);
            }
        });

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing here checks the group's stored link rather than the text view.
                if (group.getGroupLink() != null) {
                    startActivity(CallConstants.getShareIntent(getLinkText()));
                }
            }
        });

        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.copyText(ShareGroupLinkActivity.this, getLinkText());
                Toast.makeText(ShareGroupLinkActivity.this, R.string.copied_to_clipboard,
                    Toast.LENGTH_SHORT).show();
            }
        });

        shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CallConstants.getShareIntent(getLinkText()));
            }
        });

        revokeLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the loading view changes, so the other buttons remain clickable during
                // revocation.
                showLoading(true);
                GroupLinkUtils.revokeLink(groupId, new GroupLinkUtils.RevokeLinkCallback() {
                    @Override
                    public void onFailed() {
                        showLoading(false);
                        Toast.makeText(ShareGroupLinkActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String linkTitle) {
                        // Replaces the shown text with the new link, so later copy, share and send
                        // actions use it.
                        setLinkText(linkTitle);
                        showLoading(false);
                    }
                });
            }
        });


    }
}
