package com.videogo.restful.bean.resp;

public class VersionItem {
}
