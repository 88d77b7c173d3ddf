package com.talderex.daily.service;

/**
 * Constants shared by the app's services; CoreService implements it.
 */
public interface ServiceConstants {
}
