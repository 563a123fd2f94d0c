// Stand-in for PiracyChecker's PirateApp: an unauthorised app found on the device.
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
}
