package norravio.android.dada.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import norravio.android.dada.utils.exclusion.ExcludeStrategy;

public class JsonUtils {

  private static final Gson GSON = new GsonBuilder()
      .setExclusionStrategies(new ExcludeStrategy())
      .create();

  /**
   * serialize object to json string
   *
   * @param obj object
   * @return json string
   */
  public static String toJson(Object obj) {
    return GSON.toJson(obj);
  }

  /**
   * deserialize byte data to specific object
   *
   * @param data  data
   * @param clazz the class that data to be deserialized to
   * @param <T>   Class' type
   * @return the data deserialized to object
   */
  public static <T> T fromJson(byte[] data, Class<T> clazz) {
    if (data == null) {
      return null;
    }
    //这里假定使用UTF-8编码
    String str = new String(data);
    return fromJson(str, clazz);
  }

  /**
   * deserialize string data to specific object
   *
   * @param data  data
   * @param clazz the class that data to be deserialized to
   * @param <T>   Class' type
   * @return the data deserialized to object
   */
  public static <T> T fromJson(String data, Class<T> clazz) {
    return GSON.fromJson(data, clazz);
  }

  /**
   * deserialize string data to specific object
   *
   * @param data  the json string data
   * @param typeOfT the class that data to be deserialized to
   * @param <T>   Class' type
   * @return the data deserialized to object
   */
  public static <T> T fromJson(String data, Type typeOfT) {
    return GSON.fromJson(data, typeOfT);
  }
}
