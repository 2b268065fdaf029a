/*
 * Collects a user name and password and signs in off the main thread. A tap on the sign-in button
 * copies both fields into a new SignInTask. Its doInBackground calls ForumManager.signIn on
 * BackgroundTask's serial thread, and its onPostExecute handles the answer back on the main
 * thread. Only an accepted answer stores the credentials and closes the screen. A refusal toasts
 * the forum's message and leaves the screen open for another try.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tv.channel.frequency.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.service.forum.ForumResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLog;

/** Signs in to the forum; on success stores the credentials and answers RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The fields are read here on the main thread, so the task works on copies, and
				// each tap queues one more task.
				new SignInTask(((EditText) findViewById(R.id.username)).getText().toString(), ((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask
	{
		private final String username;
		private final String password;
		private final ApplicationContext appContext = (ApplicationContext) getApplicationContext();

		SignInTask(String username, String password)
		{
			this.username = username;
			this.password = password;
		}

		@Override
		protected Object doInBackground()
		{
			try
			{
				return appContext.forumManager.signIn(username, password);
			}
			catch (Exception e)
			{
				ErrorLog.log(e);
				// With a null result, onPostExecute shows nothing, so the failure only reaches the
				// log.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			ForumResult<?> answer = (ForumResult<?>) result;
			if (answer != null && answer.success)
			{
				// Without an ARG_MODULE_ID extra, this falls back to the account of module 0.
				ForumAccount account = appContext.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				appContext.credentialStore.setUsername(account, username);
				appContext.credentialStore.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			}
			else if (answer != null)
			{
				Toast.makeText(ForumSignInActivity.this, answer.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
