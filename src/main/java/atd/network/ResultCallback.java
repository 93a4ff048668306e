package atd.network;

public interface ResultCallback<T> {
	void onSuccess(T arg);
	void onFailure(Throwable throwable, String errorMessage);
}
