/*
 * Keeps an SQLite queue of Command records in message.db via xUtils DbUtils and drains it one
 * request at a time. getInstance creates the single manager and opens the database, and
 * saveCommand appends records. start installs a Handler and sends the earliest command through
 * FarmAction. When response reports success, the Handler deletes that command and sends the next,
 * repeating until the table is empty. When the queue is empty or a send fails, the registered
 * OnCommandSendCompleteListener is notified.
 */
package com.solvotec.nccs.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.Command;
import com.solvotec.nccs.manager.NccsHttpManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.List;

public class CommandManager extends NccsHttpManager implements
		FarmHttpResponseListener
{
	public static final String TAG = "CommandManager";
	public static final String NEXT_COMMAND = "next_command";
	public static final String RESEND_COMMAND = "resend_command";
	/**
	 * This field is volatile so that a thread seeing a non-null reference also sees the fully
	 * initialised manager from getInstance's double-checked locking.
	 */
	private static volatile CommandManager commandManager;

	private DbUtils.DaoConfig config = null;
	private DbUtils db = null;
	private FarmAction mAction;
	private Handler handler;
	private Context context;
	private Handler mHandler;
	/**
	 * This is the command in flight: response compares its urlId, and the NEXT_COMMAND step
	 * deletes it, so it must stay set between sendRequest and the reply.
	 */
	private Command c;
	private OnCommandSendCompleteListener onCommandSendCompleteListener;

	private CommandManager()
	{
		mAction = new FarmAction(this);
		mHandler = new Handler();
	}

	public static CommandManager getInstance()
	{
		if (commandManager == null)
		{
			synchronized (CommandManager.class)
			{
				if (commandManager == null)
				{
					// init runs before the reference is published, so no caller gets a manager
					// whose db is still null.
					CommandManager manager = new CommandManager();
					manager.init();
					commandManager = manager;
				}
			}
		}
		return commandManager;
	}

	@Override
	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void init()
	{
		config = new DbUtils.DaoConfig(FarmApplication.getInstance());
		config.setDbName("message.db");
		config.setDbVersion(1);
		config.setDbUpgradeListener(new DbUtils.DbUpgradeListener()
		{
			@Override
			public void onUpgrade(DbUtils arg0, int arg1, int arg2)
			{}
		});
		db = DbUtils.create(config);
	}

	public void saveCommand(Serializable entity)
	{
		try
		{
			db.save(entity);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		int size = 0;
		// This full read exists only for logging, and findAll rethrows database errors, so
		// saveCommand can throw even after a successful save.
		List<Command> cs = findAll();
		if (!cs.isEmpty())
		{
			size = cs.size();
		}
		LOG.i(TAG, "(存储命令中.....)目前数据库命令的条数：" + size);
		LOG.i(TAG, cs.toString());
		LOG.i(TAG, "-----------------------------------------------------");

	}

	public Command findLatestCommand()
	{
		Command c = null;
		try
		{
			// With false, orderBy sorts by time ascending, so findFirst returns the
			// earliest-stored command despite the method's name. The method returns null on an
			// empty table or on a database error.
			c = db.findFirst(Selector.from(Command.class)
					.orderBy("time", false));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return c;
	}

	public void deleteCommand(Command c)
	{
		try
		{
			db.delete(c);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public List<Command> findAll()
	{
		try
		{
			return db.findAll(Command.class);
		} catch (DbException e)
		{
			e.printStackTrace();
			// Unlike the other accessors, findAll rethrows a query failure instead of swallowing
			// it, so an error never shows up as a null list.
			throw new RuntimeException("查找全部失败：" + e.getMessage());
		}
	}

	public void deleteAll()
	{
		try
		{
			db.deleteAll(Command.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void setOnCommandSendCompleteListener(OnCommandSendCompleteListener onCommandSendCompleteListener)
	{
		this.onCommandSendCompleteListener = onCommandSendCompleteListener;
	}

	public void sendRequest()
	{
		List<Command> cs = findAll();
		if (cs != null && !cs.isEmpty())
		{

			int size = cs.size();
			LOG.i(TAG, "(发送中...)目前数据库命令的条数：" + size);
			LOG.i(TAG, cs.toString());
			LOG.i(TAG, "-----------------------------------------------------");
		}

		// The result is kept in c so that response and the Handler refer to the same command; null
		// means the queue is empty, and the listener is told the run is complete.
		c = findLatestCommand();
		if (c != null)
		{
			LOG.i(TAG, "从数据库取出的准备发送的命令： " + c);
			mAction.sendRequestFromSqlite(c);
		} else
		{
			if (onCommandSendCompleteListener != null)
			{
				onCommandSendCompleteListener.onCommandSendComplete();
			}
		}
	}

	private void resendRequest()
	{
		if (c != null)
		{
			mAction.sendRequestFromSqlite(c);
		}
	}

	@Override
	public void response(int state, Object data, int urlId, int connectionId)
	{
		// Responses for other request ids are ignored, so only the reply to the command in flight
		// advances the queue.
		if (urlId == c.urlId)
		{
			if (state == 0)
			{
				// Deleting the command and sending the next one are posted to the Handler created
				// in start, so they run on that Handler's thread rather than inside this callback.
				Message.obtain(handler, 0, NEXT_COMMAND).sendToTarget();
				LOG.i(TAG, "发送成功,准备发送下一条");
			} else
			{
				// The command stays queued and is sent again on the next round.
				if (onCommandSendCompleteListener != null)
				{
					onCommandSendCompleteListener.onCommandSendComplete();
				}
				LOG.i(TAG, "发送失败,重新发送");
			}
		}
	}

	/**
	 * The Runnable parameter is not used. start must run before any reply arrives, since success
	 * messages are posted to the Handler it creates.
	 */
	public void start(Runnable r)
	{
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				String tag = (String) msg.obj;
				if (TextUtils.equals(tag, NEXT_COMMAND))
				{
					// The acknowledged command is deleted before the next fetch; in the reverse
					// order, findLatestCommand would return the same command again.
					deleteCommand(c);
					sendRequest();

				}
				if (TextUtils.equals(tag, RESEND_COMMAND))
				{
					resendRequest();
				}

			}

		};
		sendRequest();
	}

	@Override
	public FarmAction getAction()
	{
		return mAction;
	}

	public void startCommandAction()
	{
		// This runs a single sendRequest on a new thread; the later steps of the drain still go
		// through the Handler set up by start.
		new Thread(new CommandRunnable()).start();
	}

	class CommandRunnable implements Runnable
	{

		@Override
		public void run()
		{
			sendRequest();

		}
	}

	public interface OnCommandSendCompleteListener
	{
		public void onCommandSendComplete();
	}
}
