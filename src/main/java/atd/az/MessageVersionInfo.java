/*
 * A plain holder of three public int fields, with no behavior.
 */
package atd.az;

public final class MessageVersionInfo
{
  public int deviceData;
  public int sdkReferenceNumber;
  public int sdkTransactionId;
}
