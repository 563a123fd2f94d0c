// Stand-in for Firebase Remote Config's ConfigUpdate; with no server, none is ever made.
package com.google.firebase.remoteconfig;

public class ConfigUpdate {
}
