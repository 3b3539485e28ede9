/*
 * Stores and reads trip rows in the Room table local_trips for the LocalTripDao interface. Three
 * adapters write whole LocalTripEntity rows: insert-or-ignore, insert-or-replace, and update
 * matched by tripId. Three reusable statements change only a few columns, and two queries map rows
 * back into entities. Each DAO method runs its work through CoroutinesRoom.execute; writes are
 * wrapped in a transaction, and reads can be cancelled. When a Sentry span is active, each call
 * also opens a "db.sql.room" child span and finishes it in a finally block.
 */
package com.sysanex.driverapp.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each DAO method returns Object because it is the Java shape of a Kotlin suspend function. The
 * trailing Continuation receives the result, and CoroutinesRoom.execute returns either the value
 * or a suspension marker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalTripDao_Impl implements LocalTripDao {
  // The single database that every adapter, shared statement and query below compiles against; it
  // also opens and closes the transactions around each write.
  private final RoomDatabase __db;

  // Used only by insertIgnore. A row that conflicts with an existing one is skipped, so the stored
  // row keeps its old values.
  private final EntityInsertionAdapter<LocalTripEntity> __insertionAdapterOfLocalTripEntity;

  // Used only by upsert. Under SQLite's REPLACE rule, a conflicting row is deleted and the new one
  // inserted, so every column is overwritten, attemptCount included.
  private final EntityInsertionAdapter<LocalTripEntity> __replaceAdapterOfLocalTripEntity;

  // Used only by update. It rewrites all nine columns of the row whose tripId matches the entity's
  // own tripId.
  private final EntityDeletionOrUpdateAdapter<LocalTripEntity> __updateAdapterOfLocalTripEntity;

  // Statement for updatePhase, which changes one column. It is acquired and released around each
  // call so the compiled SQL can be reused.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePhase;

  // Statement for markEnded. It sets the end time and the phase in one UPDATE, so a reader never
  // sees one changed without the other.
  private final SharedSQLiteStatement __preparedStmtOfMarkEnded;

  // Statement for updateSyncState. Its attemptCount is adjusted relative to the stored value
  // rather than overwritten.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncState;

  // Only builds the adapter and statement objects. Their SQL text is compiled against the database
  // when each one is first acquired.
  public LocalTripDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalTripEntity = new EntityInsertionAdapter<LocalTripEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nine placeholders follow the column order listed here, and bind below must fill them
        // in that same order.
        return "INSERT OR IGNORE INTO `local_trips` (`tripId`,`routeLabel`,`travelRouteId`,`phase`,`startedAtMs`,`endedAtMs`,`syncStatus`,`lastError`,`attemptCount`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Reference-typed fields are checked for null and bound as SQL NULL, because binding a null
      // String or Long directly is not allowed.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalTripEntity entity) {
        if (entity.getTripId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTripId());
        }
        if (entity.getRouteLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRouteLabel());
        }
        if (entity.getTravelRouteId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTravelRouteId());
        }
        if (entity.getPhase() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhase());
        }
        // startedAtMs is a primitive long in the entity, so it is bound without a null check.
        statement.bindLong(5, entity.getStartedAtMs());
        if (entity.getEndedAtMs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndedAtMs());
        }
        if (entity.getSyncStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSyncStatus());
        }
        if (entity.getLastError() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastError());
        }
        // attemptCount is a primitive int, widened to long because that is the only integer bind
        // the statement offers.
        statement.bindLong(9, entity.getAttemptCount());
      }
    };
    this.__replaceAdapterOfLocalTripEntity = new EntityInsertionAdapter<LocalTripEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same column list and bind order as the insert-ignore adapter; only the conflict clause
        // differs.
        return "INSERT OR REPLACE INTO `local_trips` (`tripId`,`routeLabel`,`travelRouteId`,`phase`,`startedAtMs`,`endedAtMs`,`syncStatus`,`lastError`,`attemptCount`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalTripEntity entity) {
        if (entity.getTripId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTripId());
        }
        if (entity.getRouteLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRouteLabel());
        }
        if (entity.getTravelRouteId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTravelRouteId());
        }
        if (entity.getPhase() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhase());
        }
        statement.bindLong(5, entity.getStartedAtMs());
        if (entity.getEndedAtMs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndedAtMs());
        }
        if (entity.getSyncStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSyncStatus());
        }
        if (entity.getLastError() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastError());
        }
        statement.bindLong(9, entity.getAttemptCount());
      }
    };
    this.__updateAdapterOfLocalTripEntity = new EntityDeletionOrUpdateAdapter<LocalTripEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The WHERE placeholder is the tenth parameter. OR ABORT makes a constraint conflict fail
        // this statement with an exception instead of skipping or replacing the row.
        return "UPDATE OR ABORT `local_trips` SET `tripId` = ?,`routeLabel` = ?,`travelRouteId` = ?,`phase` = ?,`startedAtMs` = ?,`endedAtMs` = ?,`syncStatus` = ?,`lastError` = ?,`attemptCount` = ? WHERE `tripId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalTripEntity entity) {
        if (entity.getTripId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTripId());
        }
        if (entity.getRouteLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRouteLabel());
        }
        if (entity.getTravelRouteId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTravelRouteId());
        }
        if (entity.getPhase() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhase());
        }
        statement.bindLong(5, entity.getStartedAtMs());
        if (entity.getEndedAtMs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndedAtMs());
        }
        if (entity.getSyncStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSyncStatus());
        }
        if (entity.getLastError() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastError());
        }
        statement.bindLong(9, entity.getAttemptCount());
        // tripId is bound a second time, for the WHERE clause. The row is located by the entity's
        // own id and then given that same id, so the key does not change.
        if (entity.getTripId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTripId());
        }
      }
    };
    this.__preparedStmtOfUpdatePhase = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The surrounding newlines and spaces are only whitespace to SQLite and do not change the
        // statement.
        final String _query = "\n"
                + "        UPDATE local_trips\n"
                + "        SET phase = ?\n"
                + "        WHERE tripId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkEnded = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE local_trips\n"
                + "        SET endedAtMs = ?, phase = ?\n"
                + "        WHERE tripId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE local_trips\n"
                + "        SET syncStatus = ?, lastError = ?, attemptCount = attemptCount + ?\n"
                + "        WHERE tripId = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  @Override
  public Object insertIgnore(final LocalTripEntity trip,
      final Continuation<? super Long> $completion) {
    // Passing true runs the Callable on Room's transaction executor, so it does not block the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The child span is opened only if a Sentry span is already active for this thread;
        // otherwise every span call below is skipped.
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        // setTransactionSuccessful must run before endTransaction, or the insert is rolled back.
        // An exception thrown by the adapter skips that call, so the failed write is discarded.
        __db.beginTransaction();
        try {
          // Returns the new row's id. When the conflict makes SQLite skip the row, no row is
          // inserted and the returned id is -1 rather than the existing row's id.
          final Long _result = __insertionAdapterOfLocalTripEntity.insertAndReturnId(trip);
          __db.setTransactionSuccessful();
          if (_sentry_roomSpan != null) {
            // OK is set only on the success path. A failing call still reaches finish in the
            // finally block, but without this status.
            _sentry_roomSpan.setStatus(SpanStatus.OK);
          }
          return _result;
        } finally {
          // Runs even when the insert throws, ending the transaction and committing only if it was
          // marked successful.
          __db.endTransaction();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final LocalTripEntity trip, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        __db.beginTransaction();
        try {
          // Unlike insertIgnore, no id is returned. The caller only learns that the row now holds
          // the given values.
          __replaceAdapterOfLocalTripEntity.insert(trip);
          __db.setTransactionSuccessful();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final LocalTripEntity trip, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which is dropped here. An entity whose
          // tripId has no stored row therefore changes nothing and raises no error.
          __updateAdapterOfLocalTripEntity.handle(trip);
          __db.setTransactionSuccessful();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
        }
      }
    }, $completion);
  }

  @Override
  public Object updatePhase(final String tripId, final String phase,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        // Parameters are bound before the transaction begins; the outer finally releases the
        // statement even if beginTransaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhase.acquire();
        int _argIndex = 1;
        // phase takes parameter 1 because its SET clause comes before the WHERE tripId in the SQL
        // text.
        if (phase == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, phase);
        }
        _argIndex = 2;
        // A null tripId binds NULL, and tripId = NULL is never true in SQL, so no row is updated.
        if (tripId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tripId);
        }
        try {
          __db.beginTransaction();
          try {
            // Updates at most the row with this tripId; if none exists, the call still completes
            // normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.finish();
            }
          }
        } finally {
          // Returns the statement for reuse by the next updatePhase call. Skipping this would make
          // later calls compile a fresh statement each time.
          __preparedStmtOfUpdatePhase.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markEnded(final String tripId, final long endedAtMs, final String phase,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkEnded.acquire();
        int _argIndex = 1;
        // endedAtMs is a primitive long, so the end time is always set to a concrete value, never
        // NULL.
        _stmt.bindLong(_argIndex, endedAtMs);
        _argIndex = 2;
        if (phase == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, phase);
        }
        _argIndex = 3;
        if (tripId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tripId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.finish();
            }
          }
        } finally {
          __preparedStmtOfMarkEnded.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSyncState(final String tripId, final String status, final String lastError,
      final int attemptBump, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncState.acquire();
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (lastError == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lastError);
        }
        _argIndex = 3;
        // attemptBump may be any int; a negative value lowers the stored count because the SQL
        // simply adds it.
        _stmt.bindLong(_argIndex, attemptBump);
        _argIndex = 4;
        if (tripId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tripId);
        }
        try {
          __db.beginTransaction();
          try {
            // All three columns change in one statement, so status, error and count stay
            // consistent with each other.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_roomSpan != null) {
              _sentry_roomSpan.finish();
            }
          }
        } finally {
          __preparedStmtOfUpdateSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String tripId,
      final Continuation<? super LocalTripEntity> $completion) {
    // LIMIT 1 stops SQLite after the first match; a trip id is expected to identify a single row.
    final String _sql = "SELECT * FROM local_trips WHERE tripId = ? LIMIT 1";
    // The query object is taken from Room's pool sized for one argument, and it is returned to the
    // pool in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    // Passing this signal with false (no transaction) lets cancelling the calling coroutine also
    // cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalTripEntity>() {
      @Override
      @Nullable
      public LocalTripEntity call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        // A missing column makes the getColumnIndexOrThrow lookups below fail at once instead of
        // reading wrong data.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfRouteLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "routeLabel");
          final int _cursorIndexOfTravelRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "travelRouteId");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfStartedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAtMs");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
          final LocalTripEntity _result;
          // With no matching row the cursor is empty, so null is returned instead of an entity.
          if (_cursor.moveToFirst()) {
            final String _tmpTripId;
            if (_cursor.isNull(_cursorIndexOfTripId)) {
              _tmpTripId = null;
            } else {
              _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            }
            final String _tmpRouteLabel;
            if (_cursor.isNull(_cursorIndexOfRouteLabel)) {
              _tmpRouteLabel = null;
            } else {
              _tmpRouteLabel = _cursor.getString(_cursorIndexOfRouteLabel);
            }
            final String _tmpTravelRouteId;
            if (_cursor.isNull(_cursorIndexOfTravelRouteId)) {
              _tmpTravelRouteId = null;
            } else {
              _tmpTravelRouteId = _cursor.getString(_cursorIndexOfTravelRouteId);
            }
            final String _tmpPhase;
            if (_cursor.isNull(_cursorIndexOfPhase)) {
              _tmpPhase = null;
            } else {
              _tmpPhase = _cursor.getString(_cursorIndexOfPhase);
            }
            final long _tmpStartedAtMs;
            // startedAtMs and attemptCount are read without a null check because the entity stores
            // them as primitives.
            _tmpStartedAtMs = _cursor.getLong(_cursorIndexOfStartedAtMs);
            final Long _tmpEndedAtMs;
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            final String _tmpSyncStatus;
            if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
              _tmpSyncStatus = null;
            } else {
              _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            }
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final int _tmpAttemptCount;
            _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
            // Arguments are passed in the entity constructor's order, which matches the table's
            // column order.
            _result = new LocalTripEntity(_tmpTripId,_tmpRouteLabel,_tmpTravelRouteId,_tmpPhase,_tmpStartedAtMs,_tmpEndedAtMs,_tmpSyncStatus,_tmpLastError,_tmpAttemptCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the span finished before the pooled query is released. This
          // runs on both success and failure, but no OK status is set for reads.
          _cursor.close();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object listAll(final Continuation<? super List<LocalTripEntity>> $completion) {
    // Newest trips come first. Rows with the same startedAtMs have no defined relative order.
    final String _sql = "SELECT * FROM local_trips ORDER BY startedAtMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalTripEntity>>() {
      @Override
      @NonNull
      public List<LocalTripEntity> call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfRouteLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "routeLabel");
          final int _cursorIndexOfTravelRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "travelRouteId");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfStartedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAtMs");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptCount");
          // Sized from the cursor's row count so the list does not grow while filling; an empty
          // table yields an empty list, never null.
          final List<LocalTripEntity> _result = new ArrayList<LocalTripEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each row, including the first, is read
          // exactly once.
          while (_cursor.moveToNext()) {
            final LocalTripEntity _item;
            final String _tmpTripId;
            if (_cursor.isNull(_cursorIndexOfTripId)) {
              _tmpTripId = null;
            } else {
              _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            }
            final String _tmpRouteLabel;
            if (_cursor.isNull(_cursorIndexOfRouteLabel)) {
              _tmpRouteLabel = null;
            } else {
              _tmpRouteLabel = _cursor.getString(_cursorIndexOfRouteLabel);
            }
            final String _tmpTravelRouteId;
            if (_cursor.isNull(_cursorIndexOfTravelRouteId)) {
              _tmpTravelRouteId = null;
            } else {
              _tmpTravelRouteId = _cursor.getString(_cursorIndexOfTravelRouteId);
            }
            final String _tmpPhase;
            if (_cursor.isNull(_cursorIndexOfPhase)) {
              _tmpPhase = null;
            } else {
              _tmpPhase = _cursor.getString(_cursorIndexOfPhase);
            }
            final long _tmpStartedAtMs;
            _tmpStartedAtMs = _cursor.getLong(_cursorIndexOfStartedAtMs);
            final Long _tmpEndedAtMs;
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            final String _tmpSyncStatus;
            if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
              _tmpSyncStatus = null;
            } else {
              _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            }
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final int _tmpAttemptCount;
            _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
            _item = new LocalTripEntity(_tmpTripId,_tmpRouteLabel,_tmpTravelRouteId,_tmpPhase,_tmpStartedAtMs,_tmpEndedAtMs,_tmpSyncStatus,_tmpLastError,_tmpAttemptCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIds(final List<String> tripIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final io.sentry.ISpan _sentry_tracingSpan = Sentry.getSpan();
        final io.sentry.ISpan _sentry_roomSpan = _sentry_tracingSpan != null ? _sentry_tracingSpan.startChild("db.sql.room", "com.sysanex.driverapp.data.LocalTripDao") : null;
        // The SQL is built inside the Callable because the number of placeholders depends on the
        // list passed in.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM local_trips WHERE tripId IN (");
        // The list size fixes the placeholder count; a null list fails here with an exception
        // before any SQL runs.
        final int _inputSize = tripIds.size();
        // Appends one comma-separated placeholder per id. For example, three ids give "DELETE FROM
        // local_trips WHERE tripId IN (?,?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh for each call rather than shared, because the SQL text changes with the
        // number of ids.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order starting at parameter 1. A null entry binds NULL, which
        // matches no row, and duplicate ids just repeat a match.
        for (String _item : tripIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // All listed rows are deleted in one statement within the transaction, so either all
          // matching rows go or, on failure, none do.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_roomSpan != null) {
            _sentry_roomSpan.finish();
          }
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps directly to a String, long, Long or
    // int.
    return Collections.emptyList();
  }
}
