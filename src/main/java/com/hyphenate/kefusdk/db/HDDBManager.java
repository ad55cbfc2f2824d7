/*
 * Keeps a local SQLite store for the logged-in user: chat messages, the session list, a category
 * tree, options, phrases, per-user flags and emoji data, all behind one lazily created singleton.
 * initDB binds the singleton to a user id and fetches the shared DBOpenHelper once, and
 * getInstance calls it with the logged-in user's id on first use. Read methods run a query, copy
 * each row into an entity field by field and close the cursor in a finally block or
 * try-with-resources. Write methods build ContentValues and choose a conflict mode per table.
 * Where a method catches an exception, it prints it and returns an empty list, null or false
 * instead of throwing.
 */
package com.hyphenate.kefusdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.HDPhrase;
import com.hyphenate.kefusdk.entity.HDSession;
import com.hyphenate.kefusdk.entity.UserCustomInfoEntity;
import com.hyphenate.kefusdk.entity.option.OptionEntity;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.messagebody.HDCmdMessageBody;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDNormalFileMessageBody;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVideoMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVoiceMessageBody;
import com.hyphenate.kefusdk.utils.HDLog;
import com.hyphenate.kefusdk.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class HDDBManager {
	private static final String TAG = HDDBManager.class.getSimpleName();
	/**
	 * The only instance. initDB creates it once and never replaces it, so a user switch reuses
	 * this object and changes only currentUserId.
	 */
	private static HDDBManager instance;
	/**
	 * Static and shared by every method. It is fetched the first time initDB creates the instance
	 * and is never cleared here, so later users reuse the same helper object.
	 */
	private static DBOpenHelper dbHelper;
	/**
	 * The id the store is bound to. ContentValuesByMessage reads it to work out the participant
	 * column, so messages saved before initDB sets it get the sender as participant.
	 */
	private String currentUserId;

	private HDDBManager() {
	}

	/**
	 * Binds the store to userId. A repeat call with the same id returns at once. A different id,
	 * or a null one, first calls closeDatabase and then just overwrites currentUserId on the
	 * existing instance. Synchronized with getInstance, so two threads cannot both create an
	 * instance.
	 */
	public static synchronized void initDB(String userId) {
		HDLog.e(TAG, "initDB : " + userId);
		if (instance != null) {
			// The null check means that once currentUserId is null, every call goes on to
			// closeDatabase, even when userId is null too.
			if (instance.currentUserId != null && instance.currentUserId.equals(userId)) {
				return;
			}
			// Runs before the id changes, so the previous user's handle is released through
			// DBOpenHelper before the new id is stored.
			closeDatabase();
		}
		if (instance == null) {
			instance = new HDDBManager();
			// Only the very first initDB call fetches the helper, using the client context; later
			// user switches keep it.
			if (dbHelper == null) {
				dbHelper = DBOpenHelper.getInstance(HDClient.getInstance().getContext());
			}
		}
		instance.currentUserId = userId;
	}

	/**
	 * Delegates to DBOpenHelper and leaves instance and currentUserId as they are, so getInstance
	 * still returns the same object afterwards.
	 */
	public static void closeDatabase() {
		DBOpenHelper.closeDB();
	}

	/**
	 * Creates the instance on demand from the client's current user. With no logged-in user, or a
	 * user without an id, it logs and returns null, so callers must handle a null result before
	 * the first login.
	 */
	public static synchronized HDDBManager getInstance() {
		if (instance == null) {
			HDUser loginUser = HDClient.getInstance().getCurrentUser();
			if (loginUser != null && loginUser.getUserId() != null) {
				HDDBManager.initDB(loginUser.getUserId());
			} else {
				HDLog.e(TAG, "getinstance Please login first!");
			}
		}
		return instance;
	}

	/**
	 * Returns up to 20 of the newest messages of one service session, newest first. Enquiry
	 * messages are removed after the LIMIT applies, so the list can be shorter. For example, if 3
	 * of the 20 newest rows are enquiry messages, 17 come back. An unopened database or any error
	 * gives an empty list.
	 */
	public List<HDMessage> loadAllMessageEntity(String sServiceId) {
		List<HDMessage> messageList = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String strSql = "select * from msg where sserviceid=? order by timestamp desc limit ? ";
				// The page size is bound as a string argument. SQLite still applies it as the
				// LIMIT count.
				cursor = db.rawQuery(strSql, new String[]{sServiceId, String.valueOf(20)});
				// Rows arrive in descending timestamp order and are appended in that order, so
				// index 0 is the newest message.
				while (cursor.moveToNext()) {
					HDMessage entty = getMessageEntityFromCursor(cursor);
					if (!MessageUtils.isEnquiryMessage(entty)) {
						messageList.add(entty);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageList;
	}

	/**
	 * Same first-page read as loadAllMessageEntity, but keyed by the chat group id and with a
	 * caller-chosen page size. Enquiry messages are again dropped after the limit, so the result
	 * may hold fewer than pageSize entries.
	 */
	public List<HDMessage> loadAllMessageByGroup(long chatGroupId, int pageSize) {
		List<HDMessage> messages = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String strSql = "select * from msg where groupid=? order by timestamp desc limit ? ";
				// groupid is matched as text against the stored long. SQLite's column affinity
				// lets "123" compare equal to a stored integer 123.
				cursor = db.rawQuery(strSql, new String[]{String.valueOf(chatGroupId), String.valueOf(pageSize)});
				while (cursor.moveToNext()) {
					HDMessage entty = getMessageEntityFromCursor(cursor);
					if (!MessageUtils.isEnquiryMessage(entty)) {
						messages.add(entty);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Loads the next older page of a service session, starting just before startMessage's
	 * timestamp, newest first. A null startMessage or null session id returns an empty list.
	 * Unlike the first-page read, enquiry messages are not filtered here, so a page can contain
	 * them.
	 */
	public List<HDMessage> loadMoreMsgFromDB(String sServiceId, HDMessage startMessage, int pagesize) {
		List<HDMessage> messageList = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The readable database is already opened above, so these early returns still pay for
			// that call. They only skip the query.
			if (startMessage == null) {
				HDLog.e(TAG, "can't find message for startMsgId");
				return messageList;
			}
			if (sServiceId == null) {
				return messageList;
			}
			if (db.isOpen()) {
				String strSql = "select * from msg where sserviceid=? and timestamp<?  order by timestamp desc limit ? ";
				// The comparison is strict, so a message with the same timestamp as startMessage
				// is not returned again.
				cursor = db.rawQuery(strSql, new String[]{sServiceId, String.valueOf(startMessage.getTimestamp()), String.valueOf(pagesize)});
				// Each page ends with its oldest message. The caller can pass that last element as
				// the next startMessage to keep paging back until an empty list comes back.
				while (cursor.moveToNext()) {
					HDMessage entty = getMessageEntityFromCursor(cursor);
					messageList.add(entty);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageList;
	}

	/**
	 * Group-based counterpart of loadMoreMsgFromDB, with the same strict timestamp boundary and no
	 * enquiry filtering. A chatGroupId of -1 is treated as no group and returns an empty list.
	 */
	public List<HDMessage> loadMoreDBMsgByChatGroup(long chatGroupId, HDMessage startMessage, int pageSize) {
		List<HDMessage> messageList = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (startMessage == null) {
				HDLog.e(TAG, "can't find message for startMsgId");
				return messageList;
			}
			if (chatGroupId == -1) {
				return messageList;
			}
			if (db.isOpen()) {
				String strSql = "select * from msg where groupid=? and timestamp<?  order by timestamp desc limit ? ";
				// All three values are bound as strings, and the timestamp is compared with the
				// stored numeric column through SQLite affinity.
				cursor = db.rawQuery(strSql, new String[]{String.valueOf(chatGroupId), String.valueOf(startMessage.getTimestamp()), String.valueOf(pageSize)});
				while (cursor.moveToNext()) {
					HDMessage entty = getMessageEntityFromCursor(cursor);
					messageList.add(entty);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageList;
	}

	/**
	 * Rebuilds a message from one msg row. The body and ext text are parsed by MessageUtils, and
	 * the users are parsed from the Gson JSON that ContentValuesByMessage stored. Status,
	 * direction and type are derived from the stored values. The cursor must already be positioned
	 * on a row.
	 */
	private HDMessage getMessageEntityFromCursor(Cursor cursor) {
		HDMessage entty = new HDMessage();
		entty.setMsgId(cursor.getString(cursor.getColumnIndex("id")));
		entty.setBody(MessageUtils.getMsgFromJson(cursor.getString(cursor.getColumnIndex("body"))));
		entty.setExtJson(MessageUtils.getExtJsonFromString(cursor.getString(cursor.getColumnIndex("ext"))));
		entty.setContentType(cursor.getString(cursor.getColumnIndex("contenttype")));
		entty.setMessageType(cursor.getString(cursor.getColumnIndex("messagetype")));
		entty.setSessionServiceId(cursor.getString(cursor.getColumnIndex("sserviceid")));

		entty.setChatGroupId(cursor.getLong(cursor.getColumnIndex("groupid")));
		entty.setChatGroupSeqId(cursor.getLong(cursor.getColumnIndex("groupseqid")));
		entty.setCreateDateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
		entty.setSessionServiceSeqId(cursor.getLong(cursor.getColumnIndex("sserviceseqid")));
		entty.setTenantId(cursor.getLong(cursor.getColumnIndex("tenantid")));
		// Integer flags are stored as 1 or 0, so only exactly 1 reads back as true. The same
		// pattern applies to servermsg and agentchat.
		entty.setListened(cursor.getInt(cursor.getColumnIndex("islistener")) == 1 ? true : false);
		entty.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		entty.setServerMsg(cursor.getInt(cursor.getColumnIndex("servermsg")) == 1 ? true : false);
		// Any stored value other than 0 reads as RECEIVE. The writer stores direct().ordinal().
		entty.setDirect(cursor.getInt(cursor.getColumnIndex("direct")) == 0 ? HDMessage.Direct.SEND : HDMessage.Direct.RECEIVE);
		entty.setAgentChat(cursor.getInt(cursor.getColumnIndex("agentchat")) == 1 ? true : false);
		String fromUserString = cursor.getString(cursor.getColumnIndex("fromuser"));
		// One Gson instance serves both user columns. A null column yields a null user, because
		// Gson returns null for null input.
		Gson gson = new Gson();
		entty.setFromUser(gson.fromJson(fromUserString, HDMessageUser.class));
		String toUserString = cursor.getString(cursor.getColumnIndex("touser"));
		entty.setToUser(gson.fromJson(toUserString, HDMessageUser.class));

		// Stored integers are read as 1 for FAIL, 0 for SUCCESS and anything else, such as 2, for
		// CREATE. The writers store Status.ordinal(), so this mapping follows that enum's order.
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		if (status == 1)
			entty.setStatus(HDMessage.Status.FAIL);
		else if (status == 0)
			entty.setStatus(HDMessage.Status.SUCCESS);
		else
			entty.setStatus(HDMessage.Status.CREATE);

		// The type is not stored. It is derived from the parsed body class, and a null or
		// unrecognised body falls through to TXT, because instanceof is false for null.
		if (entty.getBody() instanceof HDVoiceMessageBody)
			entty.setType(HDMessage.Type.VOICE);
		else if (entty.getBody() instanceof HDTextMessageBody)
			entty.setType(HDMessage.Type.TXT);
		else if (entty.getBody() instanceof HDImageMessageBody)
			entty.setType(HDMessage.Type.IMAGE);
		else if (entty.getBody() instanceof HDNormalFileMessageBody)
			entty.setType(HDMessage.Type.FILE);
		else if (entty.getBody() instanceof HDCmdMessageBody)
			entty.setType(HDMessage.Type.CMD);
		else if (entty.getBody() instanceof HDVideoMessageBody)
			entty.setType(HDMessage.Type.VIDEO);
		else
			entty.setType(HDMessage.Type.TXT);
		return entty;
	}

	/**
	 * Inserts one message with CONFLICT_IGNORE, so a row that hits a table constraint is skipped
	 * and not overwritten. A negative return, which covers both an ignored conflict and an error,
	 * is only logged. Exceptions from building the values, such as a missing fromUser, are caught
	 * here too.
	 */
	public void saveMessageEntity(HDMessage mEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = ContentValuesByMessage(mEntty);
			long rows = db.insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			if (rows < 0) {
				HDLog.e(TAG,"rows:" + rows + " ;table:" + "msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.toString());
		}
	}

	/**
	 * Rewrites every column of the row whose id is oldMsgId, including id itself, so it can rename
	 * a message, for example from a local id to a server id. CONFLICT_REPLACE means that if the
	 * new values collide with another row's constraint, SQLite deletes that other row. The values
	 * are built outside the try, so their exceptions reach the caller.
	 */
	public void updateMessageEntity(String oldMsgId, HDMessage newEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = ContentValuesByMessage(newEntty);
		try {
			// A count of zero means no row had oldMsgId. That is only logged, and no insert
			// follows.
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[]{oldMsgId}, SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				HDLog.e(TAG,"rows:" + rows + " ;table:" + "msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.toString());
		}
	}

	/**
	 * Updates just the ext column of the row with the message's id and leaves every other column
	 * untouched. A null ext is passed to MessageUtils as is.
	 */
	public void updateMessageExt(HDMessage mEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ext", MessageUtils.getStringFromExtJson(mEntty.getExtJson()));
		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[]{mEntty.getMsgId()}, SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				HDLog.e(TAG,"rows:" + rows + " ;table:" + "msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.toString());
		}
	}

	/**
	 * Marks a message as listened by writing 1 to islistener. No method here writes it back to 0.
	 */
	public void updateMessageIsListened(HDMessage msgEntty) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("islistener", 1);
		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[]{msgEntty.getMsgId()}, SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				HDLog.e(TAG,"rows:" + rows + " ;table:" + "msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.toString());
		}
	}

	/**
	 * Persists only the status column as the enum ordinal. A null message or null status is logged
	 * and ignored without touching the database.
	 */
	public void updateMessageStatus(HDMessage msgEntty) {
		if (msgEntty == null) {
			HDLog.e(TAG, "updateMessageStatus failed, message is null");
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// This check must come before ordinal() below, which would otherwise throw a
		// NullPointerException outside the try block.
		if (msgEntty.getStatus() == null) {
			HDLog.e(TAG, "updateMessageStatus failed, msg status is null");
			return;
		}
		cv.put("status", msgEntty.getStatus().ordinal());
		try {
			long rows = db.updateWithOnConflict("msg", cv, "id=? ", new String[]{msgEntty.getMsgId()}, SQLiteDatabase.CONFLICT_REPLACE);
			if (rows <= 0) {
				HDLog.e(TAG,"rows:" + rows + " ;table:" + "msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.toString());
		}
	}

	/**
	 * Deletes every message of one service session. It returns true only when at least one row
	 * went, so a session with no stored messages reports false just like an error does.
	 */
	public boolean deleteMessageBySessionServiceId(String sServiceId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isSuccess = false;
		try {
			long rows = db.delete("msg", "sserviceid=? ", new String[]{sServiceId});
			if (rows > 0) {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Maps a message to msg columns. The other party becomes participant, and zero timestamps
	 * become the current time. fromUser and its userId must be non-null, as must the status and
	 * direction, or a NullPointerException is thrown. When the sender is the current user, toUser
	 * must be non-null as well.
	 */
	private ContentValues ContentValuesByMessage(HDMessage mEntty) {
		ContentValues cv = new ContentValues();
		cv.put("active", true);
		cv.put("body", MessageUtils.getJSONMsg(mEntty.getBody(), true));
		cv.put("ext", MessageUtils.getStringFromExtJson(mEntty.getExtJson()));
		cv.put("contenttype", mEntty.getContentType());
		cv.put("messagetype", mEntty.getMessageType());
		cv.put("id", mEntty.getMsgId());

		cv.put("sserviceid", mEntty.getSessionServiceId());
		cv.put("groupid", mEntty.getChatGroupId());

		cv.put("islistener", mEntty.isListened() ? 1 : 0);
		cv.put("servermsg", mEntty.isServerMsg() ? 1 : 0);

		String participant;
		// Picks the conversation partner. With currentUserId "u1", a message from "u1" to "u2"
		// gets participant "u2", and one from "u2" to "u1" also gets "u2". A null currentUserId
		// never matches, so the sender is used.
		if (mEntty.getFromUser().getUserId().equals(currentUserId)) {
			participant = mEntty.getToUser().getUserId();
		} else {
			participant = mEntty.getFromUser().getUserId();
		}
		cv.put("participant", participant);
		cv.put("fromusertype", mEntty.getFromUser().getUserType());

		cv.put("groupseqid", mEntty.getChatGroupSeqId());
		// A zero create time is replaced with the save time, so rows always carry a real value.
		cv.put("createtime", mEntty.getCreateDateTime() == 0 ? System.currentTimeMillis() : mEntty.getCreateDateTime());
		cv.put("sserviceseqid", mEntty.getSessionServiceSeqId());
		cv.put("tenantid", mEntty.getTenantId());
		// A zero timestamp also becomes the save time, so the paging queries that order by
		// timestamp treat such a message as the newest at the moment it was stored.
		cv.put("timestamp", mEntty.getTimestamp() == 0 ? System.currentTimeMillis() : mEntty.getTimestamp());
		Gson gson = new Gson();
		// Users are stored as Gson JSON, the format getMessageEntityFromCursor parses back.
		cv.put("fromuser", gson.toJson(mEntty.getFromUser()));
		cv.put("touser", gson.toJson(mEntty.getToUser()));
		cv.put("status", mEntty.getStatus().ordinal());
		cv.put("direct", mEntty.direct().ordinal());
		cv.put("agentchat", mEntty.isAgentChat() ? 1 : 0);
		return cv;
	}

	/**
	 * Batch insert in one transaction, with duplicate ids ignored as in the single-message save. A
	 * message that cannot be stored leaves the whole batch unsaved.
	 */
	public void saveMessageEntity(List<HDMessage> msgList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The elapsed time is logged in the finally block, so it is reported for failed and
		// rolled-back batches too.
		long startTime = System.currentTimeMillis();
		try {
			db.beginTransaction();
			for (int i = 0; i < msgList.size(); i++) {
				HDMessage mEntty = msgList.get(i);
				ContentValues cv = ContentValuesByMessage(mEntty);
				// The return value is not checked here, so a row skipped by CONFLICT_IGNORE passes
				// silently, unlike the single-message save, which logs it.
				db.insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			HDLog.d(TAG,"saveMessageEntity-time:" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Tries to insert with CONFLICT_IGNORE and then always updates the row whose id equals cv's
	 * "id", with the same values. A row blocked by an existing one is therefore brought up to
	 * date, and a freshly inserted one is rewritten unchanged. It returns true if either step
	 * touched a row. cv must hold an "id" entry. getAsString turns a Long 42 into "42" for the
	 * WHERE argument.
	 */
	public boolean insertOrUpdate(String tableName, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			long row = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			// CONFLICT_IGNORE here leaves the row unchanged if the new values would break a
			// constraint. That case reports false only when the insert did nothing either.
			long rows = db.updateWithOnConflict(tableName, cv, " id=? ", new String[]{cv.getAsString("id")}, SQLiteDatabase.CONFLICT_IGNORE);
			result = row > 0 || rows > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes rows where columnName equals columnValue, with the value bound as an argument. A
	 * null columnName deletes every row, and columnValue is then not used. It returns true only if
	 * at least one row was removed.
	 */
	public boolean deleteTableData(String tableName, String columnName, String columnValue) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			long row = 0;
			if (columnName == null) {
				row = db.delete(tableName, null, null);
			} else {
				row = db.delete(tableName, columnName + "=?", new String[]{columnValue});
			}
			result = row > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces the whole session table with sList in one transaction. An empty list therefore
	 * clears the table. Each session needs a non-null last message and user, or the mapping
	 * throws.
	 */
	public void saveSessionEntitys(List<HDSession> sList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<ContentValues> cvs = new ArrayList<>();
		try {
			// The values are built inside the transaction but before the delete. If mapping any
			// session throws, the delete never runs, the transaction ends without success, and the
			// old rows remain.
			db.beginTransaction();
			for (int i = 0; i < sList.size(); i++) {
				HDSession sEntty = sList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("serviceSessionId", sEntty.getServiceSessionId());
				cv.put("chatGroupId", sEntty.getChatGroupId());
				cv.put("hasUnReadMessage", sEntty.hasUnReadMessage());
				cv.put("lastChatMessageId", sEntty.getLastChatMessage().getMsgId());
				cv.put("userId", sEntty.getUser().getUserId());
				cv.put("nicename", sEntty.getNiceName() == null ? "" : sEntty.getNiceName());
				cv.put("createDateTime", sEntty.getCreateDateTime());
				cv.put("lastMsgBody", sEntty.getLastMsgBody());
				cv.put("unReadMessageCount", sEntty.getUnReadMessageCount());
				cv.put("active", true);
				cvs.add(cv);
			}
			// Deleting only after every row mapped successfully gives all-or-nothing replacement:
			// readers see either the old set or the new one.
			db.delete("session", null, null);
			for (ContentValues cv : cvs) {
				// A failed insert returns a negative id. It is only logged, and the transaction
				// still commits the rows that did insert.
				long rows = db.insert("session", null, cv);
				if (rows < 0) {
					HDLog.d(TAG,"rows:" + rows + " ;table:" + "session");
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empties category_tree outright. A failure is logged rather than thrown.
	 */
	public void clearCategoryTree() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("category_tree", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.getMessage());
		}
	}

	/**
	 * Upserts the two category flags for one user id through insertOrUpdate, storing each boolean
	 * as 1 or 0. The result is true when a row was inserted or updated.
	 */
	public boolean updateUserInfo(UserCustomInfoEntity entty) {
		ContentValues cvs = new ContentValues();
		cvs.put("id", entty.id);
		cvs.put("category_hidden", entty.categoryIsHidden ? 1 : 0);
		cvs.put("category_isupdate", entty.categoryIsUpdated ? 1 : 0);
		return insertOrUpdate("usercustominfo", cvs);
	}

	/**
	 * Same write as updateUserInfo. Inserting and updating go through the same upsert.
	 */
	public boolean saveUserInfo(UserCustomInfoEntity entty) {
		return updateUserInfo(entty);
	}

	/**
	 * Reads the flags stored for id. It returns null when no row matches or the query fails, so
	 * callers must tell a missing user apart from stored false flags.
	 */
	public UserCustomInfoEntity getUserInfo(String id) {
		Cursor cursor = null;
		UserCustomInfoEntity userInfo = null;
		String strSql = "select * from usercustominfo where id=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[]{id});
			if (cursor.moveToFirst()) {
				userInfo = new UserCustomInfoEntity();
				userInfo.id = cursor.getString(cursor.getColumnIndex("id"));
				userInfo.categoryIsHidden = cursor.getInt(cursor.getColumnIndex("category_hidden")) == 1 ? true : false;
				userInfo.categoryIsUpdated = cursor.getInt(cursor.getColumnIndex("category_isupdate")) == 1 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfo;
	}

	/**
	 * Fetches several categories at once from a comma-separated id string. "3, 7,9" becomes the
	 * bound arguments "3", "7" and "9" in "id in ( ?,?,? )". Row order is whatever SQLite returns,
	 * since there is no ORDER BY. A null id throws inside the try and gives an empty list.
	 */
	public List<HDCategorySummary> getCategoryTreeById(String id) {
		List<HDCategorySummary> cList = new ArrayList<>();
		Cursor cursor = null;
		String strSql = "select * from category_tree where id in ( %s )";
		try {
			String[] ids = id.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				// Trimming lets ids written with spaces after the commas still match. An empty
				// string splits into one empty id, which binds "" and normally matches nothing.
				ids[i] = ids[i].trim();
				placeholders.append(i == 0 ? "?" : ",?");
			}
			// Only the generated question marks are formatted into the SQL. The ids themselves are
			// passed as bound arguments, so the count of placeholders always equals ids.length.
			strSql = String.format(strSql, placeholders.toString());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, ids);
			while (cursor.moveToNext()) {
				HDCategorySummary entty = new HDCategorySummary();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false;
				entty.description = cursor.getString(cursor.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor.getColumnIndex("hasChildren")) == 1 ? true : false;
				entty.rootName = cursor.getString(cursor.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Single-id lookup. It returns the first matching row, or null when nothing matches or the
	 * read fails; the error is also logged.
	 */
	public HDCategorySummary getCategoryTreeById(long id) {
		HDCategorySummary entty = null;
		Cursor cursor = null;
		String strSql = "select * from category_tree where id=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				entty = new HDCategorySummary();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false;
				entty.description = cursor.getString(cursor.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor.getColumnIndex("hasChildren")) == 1 ? true : false;
				entty.rootName = cursor.getString(cursor.getColumnIndex("rootName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			HDLog.e(TAG,e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entty;
	}

	/**
	 * Returns the direct children of parentId. Deeper descendants need further calls, one level at
	 * a time. An error or no match gives an empty list.
	 */
	@SuppressLint("DefaultLocale")
	public List<HDCategorySummary> getCategoryTreeByParentId(long parentId) {
		List<HDCategorySummary> cList = new ArrayList<>();
		Cursor cursor = null;
		String strSql = "select * from category_tree where parentId=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			cursor = db.rawQuery(strSql, new String[]{String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				HDCategorySummary entty = new HDCategorySummary();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false;
				entty.description = cursor.getString(cursor.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor.getColumnIndex("hasChildren")) == 1 ? true : false;
				entty.rootName = cursor.getString(cursor.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Replaces the stored tree with a flat list. The list entries themselves are written, but
	 * their subCategorys are not followed, unlike the single-entity overload. The clear commits on
	 * its own before the insert transaction starts, so it is not rolled back if the inserts then
	 * fail.
	 */
	public void saveCategoryTree(List<HDCategorySummary> entities) {
		deleteTableData("category_tree", null, null);
		tranSaveCategoryTree(entities);
	}

	/**
	 * Inserts all entries in one transaction, so an exception rolls back every insert of this
	 * batch. A row that hits a constraint is skipped rather than failing the batch.
	 */
	private void tranSaveCategoryTree(List<HDCategorySummary> entities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Holding the list's monitor only excludes other code that synchronizes on the same
			// list. It keeps such code from changing the list while the for-each iterator walks
			// it.
			synchronized (entities) {
				for (HDCategorySummary item : entities) {
					ContentValues cv = getCategoryTreeCV(item);
					db.insertWithOnConflict("category_tree", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Maps one category to its columns without children. Booleans go in as Boolean values, which
	 * Android binds as 1 or 0, matching the "== 1" checks in the readers.
	 */
	private ContentValues getCategoryTreeCV(HDCategorySummary entity) {
		ContentValues cv = new ContentValues();
		cv.put("id", entity.id);
		cv.put("color", entity.color);
		cv.put("createDateTime", entity.createDateTime);
		cv.put("deleted", entity.deleted);
		cv.put("description", entity.description);
		cv.put("lastUpdateDateTime", entity.lastUpdateDateTime);
		cv.put("name", entity.name);
		cv.put("parentId", entity.parentId);
		cv.put("tenantId", entity.tenantId);
		cv.put("hasChildren", entity.hasChildren);
		cv.put("rootName", entity.rootName);
		return cv;
	}

	/**
	 * Upserts one category and then, depth first, each descendant. With root 1 having children 2
	 * and 3, and 2 having child 4, rows are written in the order 1, 2, 4, 3. There is no
	 * transaction, so each row commits alone. A null entity throws at the log line.
	 */
	public void saveCategoryTree(HDCategorySummary entity) {
		HDLog.d(TAG, "saveCategoryTree-entityId:" + entity.id);
		ContentValues cv = new ContentValues();
		cv.put("id", entity.id);
		cv.put("color", entity.color);
		cv.put("createDateTime", entity.createDateTime);
		cv.put("deleted", entity.deleted);
		cv.put("description", entity.description);
		cv.put("lastUpdateDateTime", entity.lastUpdateDateTime);
		cv.put("name", entity.name);
		cv.put("parentId", entity.parentId);
		cv.put("tenantId", entity.tenantId);
		cv.put("hasChildren", entity.hasChildren);
		cv.put("rootName", entity.rootName);
		// Each child is saved the same way, beside the rows already stored.
		List<HDCategorySummary> subCategorys = entity.subCategorys;
		// The parent row is written before recursing, so an exception in a child leaves the parent
		// and earlier siblings already stored.
		insertOrUpdate("category_tree", cv);
		if (subCategorys != null) {
			for (HDCategorySummary subCategory : subCategorys) {
				saveCategoryTree(subCategory);
			}
		}
	}

	/**
	 * Deletes only the row with this id. Rows whose parentId points to it are left in place. It
	 * returns true only if a row was removed.
	 */
	public boolean deleteCategoryTree(String id) {
		return deleteTableData("category_tree", "id", id);
	}

	/**
	 * Returns the categories stored with hasChildren false, which getCategoryTreeCV wrote as 0. An
	 * empty table or an error gives an empty list.
	 */
	public List<HDCategorySummary> loadAllLeafNode() {
		List<HDCategorySummary> cList = new ArrayList<>();
		Cursor cursor = null;
		String strSql = "select * from category_tree where hasChildren=0";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				HDCategorySummary entty = new HDCategorySummary();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false;
				entty.description = cursor.getString(cursor.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor.getColumnIndex("hasChildren")) == 1 ? true : false;
				entty.rootName = cursor.getString(cursor.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Returns every stored category as a flat list with no ordering. Callers rebuild the hierarchy
	 * from parentId.
	 */
	public List<HDCategorySummary> loadAllCategoryTreeEntities() {
		List<HDCategorySummary> cList = new ArrayList<>();
		Cursor cursor = null;
		String strSql = "select * from category_tree";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				HDCategorySummary entty = new HDCategorySummary();
				entty.id = cursor.getLong(cursor.getColumnIndex("id"));
				entty.color = cursor.getLong(cursor.getColumnIndex("color"));
				entty.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entty.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false;
				entty.description = cursor.getString(cursor.getColumnIndex("description"));
				entty.lastUpdateDateTime = cursor.getString(cursor.getColumnIndex("lastUpdateDateTime"));
				entty.name = cursor.getString(cursor.getColumnIndex("name"));
				entty.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
				entty.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
				entty.hasChildren = cursor.getInt(cursor.getColumnIndex("hasChildren")) == 1 ? true : false;
				entty.rootName = cursor.getString(cursor.getColumnIndex("rootName"));
				cList.add(entty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cList;
	}

	/**
	 * Saves each option in its own insertOrUpdate with no shared transaction, so a failure part
	 * way keeps the options already saved. A null list throws.
	 */
	public void saveOptionEntities(List<OptionEntity> list) {
		for (OptionEntity item : list) {
			saveOptionEntity(item);
		}
	}

	/**
	 * Upserts one option keyed by its option id. The result of insertOrUpdate is dropped.
	 */
	public void saveOptionEntity(OptionEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put("id", entity.getOptionId());
		cv.put("tenantId", entity.getTenantId());
		cv.put("optionName", entity.getOptionName());
		cv.put("optionValue", entity.getOptionValue());
		cv.put("createDateTime", entity.getCreateDateTime());
		cv.put("lastUpdateDateTime", entity.getLastUpdateDateTime());
		insertOrUpdate("options", cv);
	}

	/**
	 * Sets the value of every row with this option name and does not insert a missing option. It
	 * returns true when at least one row changed, so a false result covers both a missing name and
	 * an error.
	 */
	public boolean updateOptionItem(String optionName, String optionValue) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("optionValue", optionValue);
		boolean result = false;
		try {
			long rows = db.updateWithOnConflict("options", cv, "optionName=? ", new String[]{optionName}, SQLiteDatabase.CONFLICT_IGNORE);
			result = rows > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up an option by name and returns the first match. It returns null when no row matches,
	 * the read fails, or the static helper has not been set because initDB has never run.
	 */
	public OptionEntity getOptionEntity(String optionName) {
		OptionEntity entity = null;
		Cursor cursor = null;
		String strSql = "select * from options where optionName=?";
		try {
			if(dbHelper == null){
				return null;
			}
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[]{optionName});
			if (cursor.moveToFirst()) {
				entity = new OptionEntity();
				entity.setOptionId(cursor.getString(cursor.getColumnIndex("id")));
				entity.setOptionName(cursor.getString(cursor.getColumnIndex("optionName")));
				entity.setOptionValue(cursor.getString(cursor.getColumnIndex("optionValue")));
				entity.setCreateDateTime(cursor.getString(cursor.getColumnIndex("createDateTime")));
				// tenantId is read with getInt, so a stored value beyond the int range would not
				// read back intact.
				entity.setTenantId(cursor.getInt(cursor.getColumnIndex("tenantId")));
				entity.setLastUpdateDateTime(cursor.getString(cursor.getColumnIndex("lastUpdateDateTime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * Deletes all options only when a helper exists and the database reports it is open. It has no
	 * try block, so a delete failure reaches the caller.
	 */
	public void clearOptions() {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				db.delete("options", null, null);
			}
		}
	}

	/**
	 * Inserts a phrase with CONFLICT_IGNORE, so an existing row is left as it was. updatePhrase is
	 * the call that changes existing phrases. It has no try block, so errors reach the caller.
	 */
	public void savePhraseEntity(HDPhrase entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = getPhraseCV(entity);
		db.insertWithOnConflict("phrase", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Inserts all phrases in one transaction, committed only if every insert ran without an
	 * exception. The elapsed time is logged after the transaction ends, whether it committed or
	 * not.
	 */
	public void saveAllPhraseEntity(List<HDPhrase> entities) {
		long insertStart = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (HDPhrase item : entities) {
				ContentValues cv = getPhraseCV(item);
				db.insertWithOnConflict("phrase", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		HDLog.d(TAG, "saveAllPhrase:" + (System.currentTimeMillis() - insertStart) + "ms");
	}

	/**
	 * Empties the phrase table. Errors are printed and swallowed.
	 */
	public void deleteAllPhrase() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("phrase", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the phrase with this id. Rows whose parentid refers to it remain.
	 */
	public void deletePhraseById(long phraseId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("phrase", "id=?", new String[]{String.valueOf(phraseId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one phrase by id, mapping the "children" column to hasChildren. It returns null when
	 * no row exists or the query fails.
	 */
	public HDPhrase getPhraseById(long phraseId) {
		HDPhrase entity = null;
		Cursor cursor = null;
		String sql = "select * from phrase where id=?";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[]{String.valueOf(phraseId)});
			if (cursor.moveToFirst()) {
				entity = new HDPhrase();
				entity.id = cursor.getLong(cursor.getColumnIndex("id"));
				entity.tenantId = cursor.getLong(cursor.getColumnIndex("tenantid"));
				entity.parentId = cursor.getLong(cursor.getColumnIndex("parentid"));
				entity.agentUserId = cursor.getString(cursor.getColumnIndex("agentuserid"));
				entity.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				entity.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				entity.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
				entity.brief = cursor.getString(cursor.getColumnIndex("brief"));
				entity.seq = cursor.getInt(cursor.getColumnIndex("seq"));
				entity.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				entity.lastUpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
				entity.hasChildren = cursor.getInt(cursor.getColumnIndex("children")) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}
	
	/**
	 * Substring search over the phrase text of all rows, both leaf and non-leaf. The key is
	 * wrapped as "%key%", so any % or _ inside it also acts as a wildcard. A null keyWord becomes
	 * the literal pattern "%null%".
	 */
	public List<HDPhrase> getPhrasesLikeKey(String keyWord) {
		List<HDPhrase> list = new ArrayList<>();
		Cursor cursor = null;
		String sql = "select * from phrase where phrase like ?";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[]{"%" + keyWord + "%"});
			while (cursor.moveToNext()) {
				HDPhrase item = new HDPhrase();
				item.id = cursor.getLong(cursor.getColumnIndex("id"));
				item.tenantId = cursor.getLong(cursor.getColumnIndex("tenantid"));
				item.parentId = cursor.getLong(cursor.getColumnIndex("parentid"));
				item.agentUserId = cursor.getString(cursor.getColumnIndex("agentuserid"));
				item.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				item.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				item.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
				item.brief = cursor.getString(cursor.getColumnIndex("brief"));
				item.seq = cursor.getInt(cursor.getColumnIndex("seq"));
				item.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				item.lastUpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
				item.hasChildren = cursor.getInt(cursor.getColumnIndex("children")) == 1;
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the direct children of one phrase node in whatever order SQLite yields. The seq
	 * column is read but not used for sorting.
	 */
	public List<HDPhrase> getPhrasesByParentId(long parentId) {
		List<HDPhrase> list = new ArrayList<>();
		Cursor cursor = null;
		String sql = "select * from phrase where parentid=?";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				HDPhrase item = new HDPhrase();
				item.id = cursor.getLong(cursor.getColumnIndex("id"));
				item.tenantId = cursor.getLong(cursor.getColumnIndex("tenantid"));
				item.parentId = cursor.getLong(cursor.getColumnIndex("parentid"));
				item.agentUserId = cursor.getString(cursor.getColumnIndex("agentuserid"));
				item.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
				item.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
				item.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
				item.brief = cursor.getString(cursor.getColumnIndex("brief"));
				item.seq = cursor.getInt(cursor.getColumnIndex("seq"));
				item.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
				item.lastUpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
				item.hasChildren = cursor.getInt(cursor.getColumnIndex("children")) == 1;
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Returns leaf phrases only. Unlike getPhrasesLikeKey, it skips nodes that are only folders,
	 * and it appends the substring filter only when a key is given.
	 */
	public List<HDPhrase> getAllPhraseByKey(String key) {
		List<HDPhrase> list = new ArrayList<>();
		StringBuilder sbSql = new StringBuilder("select * from phrase where leaf=1");
		String[] args = null;
		// An empty or null key skips the filter, and the query then returns every leaf phrase.
		if (!TextUtils.isEmpty(key)) {
			sbSql.append(" and phrase like ?");
			args = new String[]{"%" + key + "%"};
		}
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Try-with-resources closes the cursor even if mapping a row throws, before the outer
			// catch turns the failure into whatever the list holds so far.
			try (Cursor cursor = db.rawQuery(sbSql.toString(), args)) {
				while (cursor.moveToNext()) {
					HDPhrase item = new HDPhrase();
					item.id = cursor.getLong(cursor.getColumnIndex("id"));
					item.tenantId = cursor.getLong(cursor.getColumnIndex("tenantid"));
					item.parentId = cursor.getLong(cursor.getColumnIndex("parentid"));
					item.agentUserId = cursor.getString(cursor.getColumnIndex("agentuserid"));
					item.leaf = cursor.getInt(cursor.getColumnIndex("leaf")) == 1;
					item.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
					item.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
					item.brief = cursor.getString(cursor.getColumnIndex("brief"));
					item.seq = cursor.getInt(cursor.getColumnIndex("seq"));
					item.createDateTime = cursor.getString(cursor.getColumnIndex("createDateTime"));
					item.lastUpdateTime = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
					item.hasChildren = cursor.getInt(cursor.getColumnIndex("children")) == 1;
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询所有的phrase；
	 * 只查询 数据中，所有叶子节点的phrase；
	 */
	public List<String> getAllPhrase() {
		// Only the phrase column is selected, so the text is read from column index 0.
		List<String> list = new ArrayList<>();
		Cursor cursor = null;
		String sql = "select  phrase from phrase where leaf=1";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String phraseStr = cursor.getString(0);
				// TextUtils.isEmpty is true for both null and "", so leaf rows without text are
				// dropped and the list can be shorter than the leaf count.
				if (!TextUtils.isEmpty(phraseStr)) {
					list.add(phraseStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}


	/**
	 * Rewrites every column of the phrase with entity.id. A missing row is not created, and with
	 * CONFLICT_IGNORE an update that would break a constraint silently changes nothing. It has no
	 * try block.
	 */
	public void updatePhrase(HDPhrase entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.updateWithOnConflict("phrase", getPhraseCV(entity), "id=?", new String[]{String.valueOf(entity.id)}, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Maps one phrase to its columns. hasChildren is stored under "children", and the booleans are
	 * bound as 1 or 0 to match the "== 1" reads.
	 */
	private ContentValues getPhraseCV(HDPhrase entity) {
		ContentValues cv = new ContentValues();
		cv.put("id", entity.id);
		cv.put("tenantid", entity.tenantId);
		cv.put("parentid", entity.parentId);
		cv.put("agentuserid", entity.agentUserId);
		cv.put("leaf", entity.leaf);
		cv.put("deleted", entity.deleted);
		cv.put("phrase", entity.phrase);
		cv.put("brief", entity.brief);
		cv.put("seq", entity.seq);
		cv.put("createDateTime", entity.createDateTime);
		cv.put("lastUpdateTime", entity.lastUpdateTime);
		cv.put("children", entity.hasChildren);
		return cv;
	}

	/**
	 * Stores one emoji record per tenant. The tenant id fills both id and tenantId, so the readers
	 * can look it up by id and a second call for the same tenant updates that row through
	 * insertOrUpdate.
	 */
	public void addEmojiconInfo(long tenantId, String iconsJson, String packagesJson) {
		ContentValues cv = new ContentValues();
		cv.put("id", tenantId);
		cv.put("tenantId", tenantId);
		cv.put("icons_json", iconsJson);
		cv.put("packages_json", packagesJson);
		insertOrUpdate("emojicon_info", cv);
	}

	/**
	 * Removes the tenant's emoji record by the id that addEmojiconInfo set to the tenant id.
	 * Errors are printed and swallowed.
	 */
	public void deleteEmojiconInfo(long tenantId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("emojicon_info", "id=?", new String[]{String.valueOf(tenantId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored icons JSON for a tenant. It returns null when there is no row, the column
	 * is null, or the query fails. The cursor is still closed in finally after the early return.
	 */
	public String getEmojiconInfoIconsJson(long tenantId) {
		Cursor cursor = null;
		String strSql = "select * from emojicon_info where id=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[]{String.valueOf(tenantId)});
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("icons_json"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Runs the same query as getEmojiconInfoIconsJson but reads packages_json, so fetching both
	 * values costs two queries. It returns null in the same cases.
	 */
	public String getEmojiconInfoPackagesJson(long tenantId) {
		Cursor cursor = null;
		String strSql = "select * from emojicon_info where id=?";
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(strSql, new String[]{String.valueOf(tenantId)});
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("packages_json"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
