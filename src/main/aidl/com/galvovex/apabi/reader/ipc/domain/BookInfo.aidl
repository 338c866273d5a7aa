package com.galvovex.apabi.reader.ipc.domain;

parcelable BookInfo;
