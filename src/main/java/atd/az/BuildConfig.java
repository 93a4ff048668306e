package atd.az;

public final class BuildConfig
{
  public int deviceData;
}
