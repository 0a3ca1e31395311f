package com.baidu;
