package com.vallanix.fpresenter.bluetooth.listeners;

import java.util.List;

/** Stand-in for the car Bluetooth stack's listener of an asynchronous query. */
public interface IOperationListener<T> {
    void onPreExecute();

    void onProcesing();

    void onPostExecute();

    void onFatchSuccessed(List<T> list);

    void onFatchSuccessed(List<T> list, List<String> firstLatter);

    void onDeleteSuccessed();

    void onFailed(String reason);
}
