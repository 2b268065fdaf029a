package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the account screen's rows with its extras; this part of the app has no screen for it. */
public class ForumConversationActivity extends AppCompatActivity
{
}
