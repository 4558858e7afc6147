/*
 * Runs lookups for recorded video, calendars, driver sign records and history tracks away from the
 * main thread, and publishes each result as an HttpMsg on a LiveData kept for that kind of lookup.
 * Two lookups call the playback business layer directly inside fromCallable. The rest wrap a
 * ServerUtils callback in Observable.create, turn the server's JSON reply into a list, a map or a
 * day value, and emit one HttpMsg, using a what of 0 for success in the paths this class builds
 * itself. Every subscription is added to one shared CompositeDisposable. Callers observe a
 * getter's LiveData, start the lookup, and call recycle() to drop work still in flight.
 */
package com.melbetra.forest.video.back.model;

import android.arch.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.IPlaybackVideoBiz;
import com.melbetra.forest.biz.PlaybackVideoImpl;
import com.melbetra.forest.video.base.entity.DriverMsg;
import com.melbetra.forest.video.base.entity.MonthData;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers share the instance from getInstance(); the LiveData objects and the disposable container
 * live on that instance.
 */
public class BackUtils {
	private static final String TAG = BackUtils.class.getSimpleName();
	private IPlaybackVideoBiz mPlaybackVideoBiz;
	private ServerUtils mServerUtils;
    private Gson gson;
    /**
     * Holds every subscription started by the lookup methods until recycle() clears it.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Each lookup posts only to its own LiveData, and every call overwrites the last value, so an
     * observer registered once sees each later result of that lookup.
     */
    private MutableLiveData<HttpMsg> searchFileiveData;
    private MutableLiveData<HttpMsg>  queryLiveData;
    private MutableLiveData<HttpMsg>  searchCaladarByGpsLiveData;
    private MutableLiveData<HttpMsg>  driverMsgLiveData;
    private MutableLiveData<HttpMsg>  historyLiveData;
    private MutableLiveData<HttpMsg>  searchAllLiveData;
    private MutableLiveData<HttpMsg>  searchVideoByDayLiveData;


    /**
     * Created eagerly at class load. The constructor is public, so any separately built instance
     * has its own LiveData and disposables, and observers of the shared instance never see its
     * results.
     */
    private static BackUtils instance = new BackUtils();
	public BackUtils() {
        mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
        mServerUtils = ServerUtils.getInstance();
        gson = new Gson();
        mCompositeDisposable = new CompositeDisposable();
        searchFileiveData = new MutableLiveData<>();
        queryLiveData = new MutableLiveData<>();
        searchCaladarByGpsLiveData = new MutableLiveData<>();
        driverMsgLiveData = new MutableLiveData<>();
        historyLiveData = new MutableLiveData();
        searchAllLiveData = new MutableLiveData<>();
        searchVideoByDayLiveData = new MutableLiveData<>();
	}
	
	public static BackUtils getInstance() {
		return instance;
	}

    /**
     * Posts the business layer's result for the time range to getSearchFileiveData(); any
     * exception goes to the error handler and is only logged.
     */
    public void searchFilelistByDay(String beginTime, String endTime) {
        // The zero arguments are passed as fixed values; only the time range comes from the
        // caller.
        // Wrapped in the callable: RxJava does not let a callable give null, which a day without
        // a TIMESEGLIST does.
        Disposable disposable =  Observable.fromCallable(() -> new HttpMsg(0, mPlaybackVideoBiz.searchFileListByDay(0, 0, 0,  0, beginTime, endTime)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    // postValue hands the value to the main thread later, even though this handler
                    // already runs on it.
                    searchFileiveData.postValue(o);
                }, throwable -> {
                    LogManager.e("searchFilelistByDay", throwable.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);

    }
    public MutableLiveData<HttpMsg>  getSearchFileiveData() {
        return searchFileiveData;
    }

    /**
     * The same time string is passed as both ends of the range, so the query covers only that one
     * value. Its result is wrapped as HttpMsg(0, result) and posted to getQueryLiveData().
     */
    public void queryByMonth(String time) {
        Disposable disposable = Observable.fromCallable(() -> {
            Object object = mPlaybackVideoBiz.queryByMonth(0,0, 0, time, time);
            return new HttpMsg(0, object);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(httpMsg -> {
            queryLiveData.postValue(httpMsg);
        }, throwable -> {
            LogManager.e("queryByMonth", throwable.getLocalizedMessage());
        });
        mCompositeDisposable.add(disposable);
    }
    public MutableLiveData<HttpMsg>  getQueryLiveData() {
        return queryLiveData;
    }

    /**
     * Converts the server callback into exactly one HttpMsg: (0, DAY) when the reply holds PARAM
     * with a DAY inside, otherwise (-1, 0). It never calls onComplete, so the stream stays open
     * until recycle() clears it.
     */
    private void searchCalandarByGps(ObservableEmitter<HttpMsg> e, String vehicleId, String address, int year, int month) {
        // If vehicleId is not a decimal integer, Integer.valueOf throws inside Observable.create;
        // RxJava routes that to the error handler, so nothing is posted.
        mServerUtils.searchCalandarByGps(address, Integer.valueOf(vehicleId), year, month, httpMsg -> {
            if (httpMsg.getWhat() == 0) {
                try {
                    JSONObject jsonObject1 = new JSONObject(httpMsg.getMsg().toString());
                    if (!jsonObject1.has("PARAM")) {
                        e.onNext(new HttpMsg(-1, 0));
                        return;
                    }
                    // PARAM is read as a string and parsed again, so its content must itself be a
                    // JSON object.
                    String param = jsonObject1.getString("PARAM");
                    JSONObject jsonObject2 = new JSONObject(param);
                    if (!jsonObject2.has("DAY")) {
                        e.onNext(new HttpMsg(-1, 0));
                        return;
                    }
                    int result = jsonObject2.getInt("DAY");
                    e.onNext(new HttpMsg(0, result));
                } catch (JSONException exception) {
                    LogManager.e(TAG, "searchCalandarByGps " + exception.getMessage());
                    // Parse failures give the same (-1, 0) result as a missing key, so observers
                    // cannot tell them apart.
                    e.onNext(new HttpMsg(-1, 0));
                }
            } else {
                LogManager.d(TAG, httpMsg.toString());
                e.onNext(new HttpMsg(-1, 0));
            }
        });
    }
    public void searchCalandarByGps(String vehicleId, String address, int year, int month) {
        // Uses a new thread rather than the io pool. The result arrives whenever ServerUtils
        // invokes the callback.
        Disposable disposable = Observable.create((ObservableEmitter<HttpMsg> e) -> {
            searchCalandarByGps(e, vehicleId, address, year, month);
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            searchCaladarByGpsLiveData.postValue(o);
        }, throwable -> LogManager.e("searchCalandarByGps", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<HttpMsg>  getSearchCaladarByGpsLiveData() {
        return searchCaladarByGpsLiveData;
    }


    /**
     * Reads a reply shaped as PARAM -> INFO -> array of objects with DRIVERNAME, TIME and STATUS.
     * Any missing key or wrong type throws JSONException and aborts the whole list, not just one
     * entry. An empty INFO array gives an empty list.
     */
    private List<DriverMsg> getDriverMsgList(Object o) throws JSONException {
        List<DriverMsg> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(o.toString());
        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("PARAM"));
        String info = jsonObject1.getString("INFO");
        JSONArray jsonArray = new JSONArray(info);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
            DriverMsg driverMsg = new DriverMsg();
            driverMsg.setDriverName(jsonObject2.getString("DRIVERNAME"));
            driverMsg.setTime(jsonObject2.getLong("TIME"));
            driverMsg.setStatus(jsonObject2.getInt("STATUS"));
            list.add(driverMsg);
        }
        return list;
    }
    public void searchDriveSignMsg(String address, int vehicleId, long begin, long end) {
        // Empty list sent as the payload with what -1 when parsing fails, so observers still get a
        // List rather than the raw reply.
        List<DriverMsg> driverMsgs = new ArrayList<>();
        Disposable disposable =  Observable.create(e -> {
            mServerUtils.searchDriveSignMsg(address, vehicleId, begin, end, httpMsg -> {
                if (httpMsg.getWhat() == 0) {
                    LogManager.d(TAG, httpMsg.toString());
                    try {
                        List<DriverMsg> list = getDriverMsgList(httpMsg.getMsg());
                        e.onNext(new HttpMsg(0, list));

                    } catch (JSONException exception) {
                        LogManager.e(TAG, "searchDriveSignMsg " + exception.getMessage());
                        e.onNext(new HttpMsg(-1, driverMsgs));
                    }
                } else {
                    // Server errors pass through unchanged, so the payload is whatever ServerUtils
                    // put there, not a DriverMsg list.
                    e.onNext(httpMsg);
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // The cast is needed because this Observable.create has no type argument and emits
            // Object.
            driverMsgLiveData.postValue((HttpMsg) o);
        }, throwable -> {
            LogManager.e("searchDriveSignMsg", throwable.getLocalizedMessage());
        });
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<HttpMsg>  getDriverMsgLiveData() {
        return driverMsgLiveData;
    }


    /**
     * Forwards every callback message from ServerUtils untouched, with no parsing, to
     * getHistoryLiveData().
     */
    public void searchHistoryTrack(String address, int vehicleId, long begin, long end) {
        Disposable disposable = Observable.create((ObservableEmitter<HttpMsg> e) ->
                mServerUtils.searchHistoryTrack(address, vehicleId, begin, end, e::onNext))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                   historyLiveData.postValue(o);
                }, throwable -> {
                    LogManager.e("searchHistoryTrack", throwable.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<HttpMsg> getHistoryLiveData() {
        return historyLiveData;
    }

    /**
     * Changes the given HttpMsg in place and returns it. Its msg becomes a map from year-month key
     * to a day bitmask, and becomes an empty map when RESPONSE or the calendar list is missing.
     */
    private HttpMsg getSearchAllHttpMsg(HttpMsg httpMsg) throws JSONException {
        Map<String, Integer> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject(httpMsg.getMsg().toString());
        if (!jsonObject.has("RESPONSE")) {
            httpMsg.setMsg(map);
            return httpMsg;
        }
        String response = jsonObject.getString("RESPONSE");
        MonthData.Calender calender = gson.fromJson(response, MonthData.Calender.class);
        String[] calenders = calender.getCalenders();
        if (calenders == null || calenders.length == 0) {
            httpMsg.setMsg(map);
            return httpMsg;
        }
        // Each recorded day sets bit (day - 1) in the mask of its year-month key
        for (String s : calenders) {
            // Each entry must have at least eight characters: six for the key and two digits for
            // the day of the month. For example, two entries with the same first six characters
            // that end in 01 and 05 give bits 1 and 16, so the stored mask is 17.
            String year_month = s.substring(0, 6);
            String day = s.substring(6, 8);
            int bin = 1 << (Integer.valueOf(day) - 1);

            if (map.get(year_month) != null) {
                bin += map.get(year_month);
            }

            map.put(year_month, bin);
        }
        httpMsg.setMsg(map);
        return httpMsg;
    }
    /**
     * Every server failure gives an empty map, so observers can always treat msg as a map. A JSON
     * parse failure is the one exception: it passes the unparsed reply through.
     */
    public void searchAllVideo(String address, String deviceName, int deviceType, int channelBits, int recordType) {
        Disposable disposable = Observable.create((ObservableEmitter<HttpMsg> e) -> {
            mServerUtils.searchAllCalendar(address, deviceName, deviceType, channelBits, recordType, (httpMsg) -> {
                if (httpMsg.getWhat() == 0) {
                    try {
                        e.onNext(getSearchAllHttpMsg(httpMsg));
                    } catch (JSONException exception) {
                        LogManager.e(TAG, "searchAllVideo " + exception.getMessage());
                        e.onNext(httpMsg);
                    }
                } else {
                    // The type witness keeps the payload type equal to the success path's
                    // Map<String, Integer>.
                    httpMsg.setMsg(new HashMap<String, Integer>());
                    e.onNext(httpMsg);
                }
            });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            searchAllLiveData.postValue(o);
        }, throwable -> LogManager.e("searchAllVideo", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    public MutableLiveData<HttpMsg> getSearchAllLiveData() {
        return searchAllLiveData;
    }

    /**
     * Replaces msg with a map holding the start and end time arrays under START and END. Without
     * RESPONSE, it returns the reply unchanged, not an empty map, so observers must check the
     * payload type.
     */
    private HttpMsg getSearchVideoDayMsg(HttpMsg httpMsg) throws JSONException {
        Map<String, String[]> videoTimemap = new HashMap<>();
        JSONObject jsonObject = new JSONObject(httpMsg.getMsg().toString());
        if (!jsonObject.has("RESPONSE")) {
            return httpMsg;
        }
        String response = jsonObject.getString("RESPONSE");
        MonthData.Calender calender = gson.fromJson(response, MonthData.Calender.class);
        String[] starts = calender.getStartTimes();
        String[] ends = calender.getEndTimes();
        // The arrays are stored exactly as Calender returns them; nothing here checks that they
        // are non-null or of equal length.
        videoTimemap.put("START", starts);
        videoTimemap.put("END", ends);
        httpMsg.setMsg(videoTimemap);
        return httpMsg;
    }

    /**
     * Both failure paths, server error and JSON parse error, post the unmodified server reply to
     * getSearchVideoByDayLiveData().
     */
    public void searchVideoByDay(String address, String deviceName, int deviceType, String begin, String end, int channelBits, int recordType) {
        Disposable disposable = Observable.create((ObservableEmitter<HttpMsg> e) -> {
            mServerUtils.searchDayVideo(address, deviceName, deviceType, begin, end, channelBits, recordType, httpMsg -> {
                if (httpMsg.getWhat() == 0) {
                    try {
                        e.onNext(getSearchVideoDayMsg(httpMsg));
                    } catch (JSONException exception) {
                        LogManager.e(TAG, "searchVideoByDay " + exception.getMessage());
                        e.onNext(httpMsg);
                    }
                } else {
                    e.onNext(httpMsg);
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            searchVideoByDayLiveData.postValue(o);
        }, throwable -> {
            LogManager.e("searchVideoByDay", throwable.getLocalizedMessage());
        });
        mCompositeDisposable.add(disposable);
    }
    public MutableLiveData<HttpMsg> getSearchVideoByDayLiveData() {
        return searchVideoByDayLiveData;
    }


    /**
     * clear() disposes every pending subscription but keeps the container usable, so lookups
     * started after recycle() are still tracked. Results not yet posted are dropped; values
     * already on the LiveData stay.
     */
    public void recycle() {
        mCompositeDisposable.clear();
    }
}
