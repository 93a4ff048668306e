package atd.a;

import com.adyen.threeds2.ChallengeStatusReceiver;

public interface getDeviceData extends ChallengeStatusReceiver {
    void getSDKTransactionID();

    void getSDKTransactionID(atd.e.getSDKTransactionID data);
}
