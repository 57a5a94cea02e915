package com.taldalia.avatar.models;

/**
 * The older video entry of SearchSubject (videoDtoList); nothing reads its fields.
 */
public class VideoDto {
}
