/*
 * Converts Java objects to JSON text and JSON text to PromoContentData through one shared Jackson
 * mapper. Both methods log failures instead of throwing and return null, so callers must handle
 * null.
 */
package me.empirical.promoservice.amazon.widgets;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoAmazonJsonHelper {

  private static final Logger logger = LoggerFactory.getLogger(PromoAmazonJsonHelper.class);

  /**
   * One static mapper serves both methods. Jackson mappers can be shared across threads once
   * configured, and this one keeps its defaults.
   */
  private static final ObjectMapper mapper = new ObjectMapper();

  /**
   * Returns null when the object cannot be written, so callers must check for null.
   */
  public static String prepareResponseJson(Object object) {

    StringWriter writer = new StringWriter();

    // Both Jackson exceptions extend IOException, so they must be caught before it; the last
    // branch takes any other I/O failure.
    try {
      mapper.writeValue(writer, object);
      return writer.toString();
    } catch (JsonGenerationException e) {
      logger.warn("jsonString: " + object, object);
      logger.warn("generation error", e);
    } catch (JsonMappingException e) {
      logger.warn("jsonString: " + object, object);
      logger.warn("mapping error : " + e.getMessage(), "");
    } catch (IOException e) {
      logger.warn("jsonString: " + object, object);
      logger.warn("IO error", e);
    }

    return null;

  }

  public static PromoContentData preparePostObject(String jsonString) {

    // Stays null whenever a catch branch runs, so null is the failure result.
    PromoContentData requestForApi = null;

    try {
      // With default settings, a JSON field with no matching property raises JsonMappingException.
      requestForApi = mapper.readValue(jsonString, PromoContentData.class);
    } catch (JsonParseException e) {
      logger.error("jsonString: " + jsonString, jsonString);
      logger.error("parse error", e);
    } catch (JsonMappingException e) {
      logger.error("jsonString: " + jsonString, jsonString);
      logger.error("mapping error : " + e.getMessage(), "");
    } catch (IOException e) {
      logger.error("jsonString: " + jsonString, jsonString);
      logger.error("IO error", e);
    }
    return requestForApi;
  }
}
