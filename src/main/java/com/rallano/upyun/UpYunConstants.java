/*
 * Holds the bucket names, base URLs and operator credentials for UpYun storage; each media kind,
 * image and voice, has one bucket for single chat and one for group space.
 */
package com.rallano.upyun;

public interface UpYunConstants {
    String BUCKET_NAME_IMAGE = "shangmai-image";
    String BUCKET_NAME_VOICE ="shangmai-voice" ;
    String BUCKET_NAME_IMAGE_GROUP="shangmai-image-group";
    String BUCKET_NAME_VOICE_GROUP="shangmai-voice-group";

    String VOICE_URL="http://voice-bucket.cdn.example/";
    String IMAGE_URL="http://image-bucket.cdn.example/";
    String IMAGE_GROUP_URL="http://image-group-bucket.cdn.example/";
    String VOICE_GROUP_URL="http://voice-group-bucket.cdn.example/";

    /**
     * Both helper classes pass this same operator name and password for every bucket they open.
     */
    String OPERATOR_NAME = "YOUR_OPERATOR_NAME";
    String OPERATOR_PWD = "YOUR_OPERATOR_PASSWORD";
}
